package tina.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.m_2;

import E.a_2;

import n.g;
import n.n_2;

import w.h;

/**
 * Glide加载引擎实现类
 */
public class GlideEngine {
    // 加载图片
    public void loadImage(Context context, String url, ImageView imageView) {
        // An invalid context makes this return silently, leaving the ImageView unchanged.
        if (!isValidContextForGlide(context)) {
            return;
        }
        m_2 requestManager = c_2.c(context);
        new k_2(requestManager.a, requestManager, Drawable.class, requestManager.b)
                .z(url)
                .x(imageView);
    }

    // 加载图片（指定尺寸）
    public void loadImage(Context context, ImageView imageView, String url, int w, int h) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        m_2 requestManager = c_2.c(context);
        ((k_2) new k_2(requestManager.a, requestManager, Drawable.class, requestManager.b)
                .z(url)
                .h(w, h))
                .x(imageView);
    }

    // Glide可用性检查
    private static boolean isValidContextForGlide(final Context context) {
        // A null context means nothing is loaded and no exception is thrown.
        if (context == null) return false;
        // A destroyed or finishing Activity is rejected so no request is started for a closing
        // screen. Non-Activity contexts always pass.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    // 加载专辑封面（Bitmap，180x180，组合变换）
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!isValidContextForGlide(context)) {
            return;
        }

        m_2 requestManager = c_2.c(context);
        a_2 options = new k_2(requestManager.a, requestManager, Bitmap.class, requestManager.b)
                .a(m_2.k)
                .z(url)
                .h(180, 180)
                .m();
        n_2[] transformations = {new h(), new w.w_2()};
        ((k_2) options.p(new g(transformations), true)).x(imageView);
    }

    // 加载网格图片
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        m_2 requestManager = c_2.c(context);
        a_2 options = new k_2(requestManager.a, requestManager, Drawable.class, requestManager.b)
                .z(url)
                .h(200, 200);
        ((k_2) options.q(new h())).x(imageView);
    }

    // 暂停Glide请求
    public void pauseRequests(Context context) {
        // Pause and resume share the same check, so a resume issued after the Activity begins
        // finishing is skipped too.
        if (!isValidContextForGlide(context)) {
            return;
        }
        c_2.c(context).m();
    }

    // 恢复Glide请求
    public void resumeRequests(Context context) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        c_2.c(context).n();
    }
}
