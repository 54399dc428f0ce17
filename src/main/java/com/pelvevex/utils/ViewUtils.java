/*
 * Static helpers for views: Glide image loading into an ImageView, filling an inflated native ad
 * layout from a NativeAd, reading the screen width, routing a URL to an outside app, and drawing a
 * view into a bitmap. The two image loaders share one disk cache setting and differ only in center
 * cropping. showNativeAdmob reuses loadImage for ad icons that arrive only as a URI. notWeb
 * decides by URL prefix whether the link goes to an intent and, when load is true, starts it; its
 * return value tells the caller whether the URL was taken. The loaders, the ad binder and notWeb
 * catch their own exceptions, so callers get a stack trace or a toast instead of a thrown
 * exception.
 */
package com.pelvevex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.MailTo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;

import java.util.Objects;

public class ViewUtils {


    /**
     * Loads path into view with Glide, scaled to fill the view and cropped. A placeHolder of 0
     * takes the branch without placeholder() and error(), so nothing is shown while loading or on
     * failure; any other id is shown in both cases.
     */
    public static void loadImageCenterCrop(ImageView view, String path, @DrawableRes int placeHolder) {
        try {
            if (placeHolder == 0) {
                Glide.with(view.getContext()).load(path).apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                )
                        .into(view);
            } else {
                Glide.with(view.getContext()).load(path).apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .error(placeHolder)
                        .placeholder(placeHolder)
                )
                        .into(view);
            }
        } catch (Exception ex) {
            // Exceptions from Glide are printed and swallowed so the binding code that called this
            // keeps going.
            ex.printStackTrace();
        }
    }

    /**
     * Same as loadImageCenterCrop but keeps Glide's default scaling instead of forcing a center
     * crop; used below for ad icons and by list rows for thumbnails.
     */
    public static void loadImage(ImageView view, String path, @DrawableRes int placeHolder) {
        try {
            if (placeHolder == 0) {
                Glide.with(view.getContext()).load(path).apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                )
                        .into(view);
            } else {
                Glide.with(view.getContext()).load(path).apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                        .error(placeHolder)
                        .placeholder(placeHolder)
                )
                        .into(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills a freshly inflated native ad layout into view, or hides view when nativeAd is null.
     * With a non-null ad the previous children are removed first, so a second call replaces the
     * old ad instead of stacking a new one under it.
     */
    public static void showNativeAdmob(NativeAd nativeAd, FrameLayout view) {
        if (view == null) return;
        try {
            if (nativeAd != null) {
                view.setVisibility(View.VISIBLE);
                view.removeAllViews();
                // Inflated with attachToRoot false so the returned root is the NativeAdView itself
                // and the cast holds; it is then added to view by hand.
                NativeAdView adView = (NativeAdView) LayoutInflater.from(view.getContext()).inflate(R.layout.ad_native_root, view, false);
                view.addView(adView);
                if (adView != null) {
                    // Of these lookups only starPoint is checked for null, so the layout must
                    // provide the others; otherwise the outer catch swallows the failure and the
                    // ad stays partly bound.
                    RatingBar ratingBar = adView.findViewById(R.id.appinstall_stars);
                    TextView priceView = adView.findViewById(R.id.appinstall_price);
                    ImageView appIcon = adView.findViewById(R.id.appinstall_app_icon);
                    TextView starPoint = adView.findViewById(R.id.stars_value);

                    TextView title = adView.findViewById(R.id.appinstall_headline);
                    // Null text assets become empty text, and registering each view with adView
                    // tells the SDK which view shows which asset.
                    if (nativeAd.getHeadline() != null) {
                        title.setText(nativeAd.getHeadline());
                    } else {
                        title.setText("");
                    }
                    adView.setHeadlineView(title);

                    TextView body = adView.findViewById(R.id.appinstall_body);
                    if (nativeAd.getBody() != null) {
                        body.setText(nativeAd.getBody());
                    } else {
                        body.setText("");
                    }
                    adView.setBodyView(body);

                    Button action = adView.findViewById(R.id.appinstall_call_to_action);
                    MediaView mediaView = adView.findViewById(R.id.appinstall_media);
                    if (nativeAd.getCallToAction() != null) {
                        action.setText(nativeAd.getCallToAction());
                    } else {
                        action.setText("");
                    }
                    adView.setCallToActionView(action);

                    // Icon source order: the ad icon, else the first ad image, else the icon view
                    // is hidden. A ready drawable is set directly, a URI goes through loadImage
                    // with R.drawable.bg as placeholder.
                    if (nativeAd.getIcon() != null) {
                        appIcon.setVisibility(View.VISIBLE);
                        if (nativeAd.getIcon().getDrawable() != null) {
                            appIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
                        } else if (nativeAd.getIcon().getUri() != null) {
                            loadImage(appIcon, nativeAd.getIcon().getUri().toString(), R.drawable.bg);
                        }
                    } else if (nativeAd.getImages().size() > 0 && nativeAd.getImages().get(0) != null) {
                        appIcon.setVisibility(View.VISIBLE);
                        if (nativeAd.getImages().get(0).getDrawable() != null) {
                            appIcon.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                        } else if (nativeAd.getImages().get(0).getUri() != null) {
                            loadImage(appIcon, Objects.requireNonNull(nativeAd.getImages().get(0).getUri()).toString(), R.drawable.bg);
                        }
                    } else {
                        appIcon.setVisibility(View.GONE);
                    }
                    adView.setIconView(appIcon);

                    // Advertiser and price are joined only when both are non-empty: "Shop" and
                    // "Free" give "Shop - Free", price alone gives "Free", neither gives an empty
                    // line.
                    String info = "";
                    if ((nativeAd.getAdvertiser() != null) && (!nativeAd.getAdvertiser().isEmpty())) {
                        info = nativeAd.getAdvertiser();
                    }

                    if ((nativeAd.getPrice() != null) && (!nativeAd.getPrice().isEmpty())) {
                        if (!info.isEmpty()) {
                            info = info + " - ";
                        }
                        info = info + nativeAd.getPrice();
                    }

                    priceView.setText(info);
                    adView.setPriceView(priceView);

                    // Stars show only for ratings above 3.7. The bar gets rating / 5 minus 0.08,
                    // so 4.5 sets 0.82 and 5.0 sets 0.92, while the text shows the raw value such
                    // as "4.5".
                    if ((nativeAd.getStarRating() != null) && (nativeAd.getStarRating() > 3.7f)) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(((float) (nativeAd.getStarRating() / 5.0)) - 0.08f);
                        if (starPoint != null) {
                            starPoint.setVisibility(View.VISIBLE);
                            starPoint.setText(nativeAd.getStarRating() + "");
                        }
                    } else {
                        ratingBar.setVisibility(View.GONE);
                        if (starPoint != null) {
                            starPoint.setVisibility(View.GONE);
                            starPoint.setText("");
                        }
                    }


                    // This inner try also catches Error, so a failure here leaves the filled text
                    // in place. A null media content makes requireNonNull throw, which skips both
                    // setMediaView and setNativeAd; setNativeAd runs last, after the asset views
                    // are registered.
                    try {
                        adView.setStarRatingView(ratingBar);
                        if (mediaView != null) {
                            mediaView.removeAllViews();
                            mediaView.setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));
                            adView.setMediaView(mediaView);
                        }
                        adView.setNativeAd(nativeAd);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A null ad hides the container but leaves its old children in it.
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pixel width of the current display configuration, read from the context's resources rather
     * than from any view.
     */
    public static int getWindowWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }


    /**
     * Returns true when url was routed to an intent and false when nothing matched, the input
     * failed, or it is plain web input such as a link starting with http or www in the fourth
     * branch or about:blank. With load false nothing is started, so a caller can ask first and
     * open later.
     */
    public static boolean notWeb(Context context, String url, boolean load) {
        try {
            if (url.startsWith("intent://")) {
                Intent intent = Intent.parseUri(url,
                        Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (load) {
                        context.startActivity(intent);
                    }
                    return true;
                }
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null && fallbackUrl.split("://").length >= 2) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(fallbackUrl));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                        if (load) {
                            context.startActivity(browserIntent);
                        }
                        return true;
                    }
                }
                // Last resort; if the store link does not resolve either, control falls out of the
                // branch and the method returns false.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                    if (load) {
                        context.startActivity(marketIntent);
                    }
                    return true;
                }
            } else if (url.startsWith("market://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (load) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + url.replace("market://details?id=", "")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (load) {
                        context.startActivity(intent);
                    }
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("mailto:")) {
                // mailto links are parsed and turned into an email intent by Utils.getEmailIntent.
                Intent intent = Utils.getEmailIntent(MailTo.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (load) {
                    context.startActivity(intent);
                }
                return true;
            } else if (KeyUtils.isURL(url) || url.startsWith("file://") || url.startsWith("www.") || url.startsWith("about:blank")) {
                if (!url.startsWith("http") && !url.startsWith("www") && url.contains("://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (load) {
                            context.startActivity(intent);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure to start the activity here returns false without the toast.
                        return false;
                    }
                }
            } else if (url.contains("://")) {
                // The view intent starts only if an activity resolves, yet true is returned either
                // way.
                if (url.split("://").length >= 2) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        if (load) {
                            context.startActivity(intent);
                        }
                    }
                    return true;
                }
            } else if (url.contains(":")) {
                // Scheme-only URIs such as "tel:123" split into two parts and are handled like the
                // branch above; "tel:" splits into one part and ends as false.
                if (url.split(":").length >= 2) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        if (load) {
                            context.startActivity(intent);
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Draws view into a new bitmap toMaxWidth wide and newHeight tall on a white background. The
     * view is scaled uniformly by toMaxWidth / view.getWidth(), so a 540 px view captured at 1080
     * is drawn at 2x; newHeight does not follow the scale, so content below it is cut off and
     * space below the content stays white.
     */
    public static Bitmap capture(View view, float toMaxWidth, float newHeight, Bitmap.Config config) {
        float preWidth = toMaxWidth;
        // The view is switched to a hardware layer and left that way after the capture.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Both sizes are truncated to whole pixels, so 1080.7 becomes 1080.
        Bitmap bmp = Bitmap.createBitmap((int) preWidth, (int) newHeight, config);
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        // The view draws from its own top-left corner, wherever it sits in its parent.
        int saveCount = canvas.save();
        float scale = preWidth / view.getWidth();
        canvas.scale(scale, scale);
        view.draw(canvas);
        // Undoes the scale before the edge rectangles are drawn.
        canvas.restoreToCount(saveCount);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(0, 0, 1, newHeight, paint);
        canvas.drawRect(preWidth - 1, 0, preWidth, newHeight, paint);
        canvas.drawRect(0, 0, preWidth, 1, paint);
        canvas.drawRect(0, newHeight - 1, preWidth, newHeight, paint);
        // Detaches the bitmap from the canvas before returning it; the caller owns bmp.
        canvas.setBitmap(null);
        return bmp;
    }
}
