// Stand-in for Glide's RoundedCorners: rounds the corners with a radius of a tenth of the shorter side.
package w;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import n.n_2;

public final class w_2 implements n_2 {
    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        float radius = Math.min(source.getWidth(), source.getHeight()) / 10f;
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }
}
