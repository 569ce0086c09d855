/*
 * Wraps Glide image loading into ImageViews with preset sizes and transforms, plus pausing and
 * resuming requests. Every entry point first checks the context with isValidContextForGlide and
 * silently does nothing if the check fails, since Glide.with rejects a destroyed Activity. Each
 * load builds a RequestBuilder from the RequestManager tied to that context, so requests follow
 * that context's lifecycle.
 */
package tina.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Glide加载引擎实现类
 */
public class GlideEngine {
    // 加载图片
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        RequestManager requestManager = Glide.with(context);
        // Decodes to a Drawable sized to the view, with no override or transform.
        new RequestBuilder(requestManager.glide, requestManager, Drawable.class, requestManager.context)
                .load(url)
                .into(imageView);
    }

    // 加载图片（指定尺寸）
    public void loadImage(Context context, ImageView imageView, String url, int w, int h) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        RequestManager requestManager = Glide.with(context);
        ((RequestBuilder) new RequestBuilder(requestManager.glide, requestManager, Drawable.class, requestManager.context)
                .load(url)
                .override(w, h))
                .into(imageView);
    }

    // Glide可用性检查
    private static boolean isValidContextForGlide(final Context context) {
        // A null context fails the check. An Activity must be neither destroyed nor finishing. Any
        // other Context, such as the application context, always passes.
        if (context == null) return false;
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

        RequestManager requestManager = Glide.with(context);
        // Requests a Bitmap rather than a Drawable, so the result is a single static frame, and
        // dontAnimate skips transition animations.
        BaseRequestOptions options = new RequestBuilder(requestManager.glide, requestManager, Bitmap.class, requestManager.context)
                .apply(RequestManager.DECODE_TYPE_BITMAP)
                .load(url)
                .override(180, 180)
                .dontAnimate();
        // CenterCrop runs before RoundedCorners, so the 180x180 image is first cropped to fill and
        // then has its corners rounded. The true flag makes the transform required rather than
        // optional.
        Transformation[] transformations = {new CenterCrop(), new RoundedCorners()};
        ((RequestBuilder) options.transform(new MultiTransformation(transformations), true)).into(imageView);
    }

    // 加载网格图片
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        RequestManager requestManager = Glide.with(context);
        // optionalTransform applies CenterCrop only when the decoded resource type supports it,
        // unlike the required transform in loadAlbumCover.
        BaseRequestOptions options = new RequestBuilder(requestManager.glide, requestManager, Drawable.class, requestManager.context)
                .load(url)
                .override(200, 200);
        ((RequestBuilder) options.optionalTransform(new CenterCrop())).into(imageView);
    }

    // 暂停Glide请求
    public void pauseRequests(Context context) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        // Pauses only the requests of the RequestManager for this context, so resumeRequests must
        // be called with the same context to restart them.
        Glide.with(context).pauseRequests();
    }

    // 恢复Glide请求
    public void resumeRequests(Context context) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
