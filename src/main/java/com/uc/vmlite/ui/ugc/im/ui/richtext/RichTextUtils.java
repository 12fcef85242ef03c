/*
 * Fills an IM chat bubble TextView from an ImMessage, choosing between two renderings. A type-10
 * message from an official account, whose content is JSON holding an "action" object, shows its
 * "msg" text with an arrow or remote image on the right, and a tap on the whole view opens the
 * action through DeepLink. Every other message gets emoji images plus clickable, coloured, italic
 * URL spans driven by CustomURLSpan and ClickableLinkMovementMethod. Official-account bubbles also
 * get margins and padding that depend on the type. Remote images replace a placeholder drawable
 * asynchronously, and only while that placeholder is still on the view.
 */
package com.uc.vmlite.ui.ugc.im.ui.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.base.misc.BitmapLoader;
import com.uc.base.router.DeepLink;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji.EmojiParser;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RichTextUtils {

    private static Pattern urlPattern = Pattern.compile("(https?|ftp|file|vmate)"
            + "://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");

    public static void bindMessage(final TextView message, final ImMessage imMessage, int highlightColor) {
        if (imMessage == null) {
            return;
        }

        // A null message type is treated as 0, the plain bubble layout.
        int bubbleType = imMessage.getMsgType() == null ? 0 : imMessage.getMsgType();
        String rawMsg = imMessage.getContent();

        boolean officialAction = false;
        // A message counts as official only when it was not sent by the current user and its chat
        // uid is an official account.
        boolean fromOfficialAccount = !imMessage.getIsSelf()
                && ImMessageManager.isOfficialAccount(imMessage.getChatUid());

        if (bubbleType == 10 && fromOfficialAccount) {
            try {
                // If the JSON fails to parse or has no "action" object, officialAction stays false
                // and the raw content is shown as link text instead.
                JSONObject json = new JSONObject(rawMsg);
                final JSONObject action = json.optJSONObject("action");
                if (action != null) {
                    final String actionType = action.optString("type");
                    final String actionKey = action.optString("key");

                    setTextOrImage(message, json.optString("msg"), json.optString("image"));
                    // This listener replaces any earlier one on the view. The type-0 layout below
                    // clears it when the view is later bound to a plain official message.
                    message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeepLink.openByType(message.getContext(), actionType, actionKey, "chat");
                            Analytics.getInstance().logEvent("ugc_im", "action", "im_offimsg_click",
                                    "type", actionType, "key", actionKey);
                        }
                    });

                    officialAction = true;
                }

            } catch (JSONException ignore) {
            }
        }

        // This runs after the JSON branch, so type-10 official bubbles get their margins even when
        // parsing failed.
        if (fromOfficialAccount) {
            applyBubbleLayout(bubbleType, message);
        }

        if (!officialAction) {
            setLinkText(message, rawMsg, highlightColor);
        }
    }

    /**
     * Casts the layout params to LinearLayout.LayoutParams, so the TextView must sit directly in a
     * LinearLayout. Type 10 gets a 16dp right margin and 8dp right padding. Type 0 gets 72dp and
     * 16dp, and also loses the compound drawables and click listener left from a type-10 bind.
     * Other types are left as they are.
     */
    private static void applyBubbleLayout(int bubbleType, TextView message) {
        switch (bubbleType) {
            case 10:
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) message.getLayoutParams();
                layoutParams.rightMargin = DensityUtils.dpToPx(message.getContext(), 16.0F);
                message.setLayoutParams(layoutParams);
                message.setPadding(message.getPaddingLeft(), message.getPaddingTop(),
                        DensityUtils.dpToPx(message.getContext(), 8.0F), message.getPaddingBottom());
                break;
            case 0:
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) message.getLayoutParams();
                lp.rightMargin = DensityUtils.dpToPx(message.getContext(), 72.0F);
                message.setLayoutParams(lp);
                message.setPadding(message.getPaddingLeft(), message.getPaddingTop(),
                        DensityUtils.dpToPx(message.getContext(), 16.0F), message.getPaddingBottom());
                message.setCompoundDrawables(null, null, null, null);
                message.setOnClickListener(null);
                break;
            default:
                break;
        }
    }

    private static void setLinkText(TextView message, String rawMsg, int highlightColor) {
        // Emoji replacement comes first so URL matching and the link spans work on the same
        // SpannableString that holds the emoji images.
        SpannableString spannableString = EmojiParser.replaceWithImages(message.getContext(), message.getTextSize(), rawMsg);

        Matcher matcher = urlPattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            // Each match gets three spans over the same range: a CustomURLSpan with in-app http
            // handling, the highlight colour, and italic style.
            CustomURLSpan urlSpan = new CustomURLSpan(spannableString.subSequence(start, end).toString());
            spannableString.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        message.setText(spannableString);
        // Without this movement method the URL spans would not receive taps.
        message.setMovementMethod(ClickableLinkMovementMethod.getInstance());
    }

    private static void setTextOrImage(TextView textView, String text, String imageUrl) {
        Context context = textView.getContext();

        textView.setText(EmojiParser.replaceWithImages(
                textView.getContext(),
                textView.getTextSize(),
                text));

        // With no image URL, a 16x16dp arrow is shown with 8dp padding and no rounding. Otherwise
        // a 48x64dp image is shown with 8dp padding and an 8dp corner radius.
        if (TextUtils.isEmpty(imageUrl)) {
            setArrowDrawable(
                    textView,
                    new DrawableParams(
                            Gravity.RIGHT,
                            DensityUtils.dpToPx(context, 16.0F),
                            DensityUtils.dpToPx(context, 16.0F),
                            DensityUtils.dpToPx(context, 8.0F),
                            0));
        } else {
            loadImageDrawable(
                    textView,
                    imageUrl,
                    new DrawableParams(
                            Gravity.RIGHT,
                            DensityUtils.dpToPx(context, 48.0F),
                            DensityUtils.dpToPx(context, 64.0F),
                            DensityUtils.dpToPx(context, 8.0F),
                            DensityUtils.dpToPx(context, 8.0F)
                    ));
        }
    }

    private static void setArrowDrawable(TextView target, DrawableParams params) {
        if (target == null || params == null) {
            return;
        }

        Drawable arrow = target.getContext().getResources().getDrawable(R.drawable.arrow_right);
        applyDrawable(target, arrow, params);
    }

    private static void loadImageDrawable(final TextView target, String url, final DrawableParams params) {
        if (TextUtils.isEmpty(url) || target == null || params == null) {
            return;
        }

        // The empty placeholder reserves the drawable slot at the final size right away. Its
        // identity later tells the load callback whether this bind is still current.
        final BitmapDrawable placeholder = new BitmapDrawable();
        applyDrawable(target, placeholder, params);

        // load image
        NonViewAware imageViewAware = new NonViewAware(new ImageSize(
                params.width, params.height), ViewScaleType.FIT_INSIDE);
        ImageLoaderManager.getInstance().displayImageToAware(url, imageViewAware,
                ImageLoaderManager.createArgbOptions(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // If the view was rebound while loading, its compound drawables no longer
                        // include this placeholder and the bitmap is dropped. This keeps a
                        // recycled view from showing the wrong image.
                        if (bitmap != null && hasDrawable(target, placeholder)) {
                            // The bitmap is centre-cropped to the exact drawable size and rounded
                            // with params.radius before being applied.
                            bitmap = BitmapLoader.centerCropRounded(bitmap, params.width, params.height, params.radius, false);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

                            applyDrawable(target, bitmapDrawable, params);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                },
                1);
    }

    /**
     * Compares by reference across the four compound drawable slots, left, top, right and bottom.
     */
    private static boolean hasDrawable(TextView textView, Drawable drawable) {
        for (Drawable d : textView.getCompoundDrawables()) {
            if (d == drawable) {
                return true;
            }
        }
        return false;
    }

    private static void applyDrawable(TextView textView, Drawable drawable, DrawableParams params) {
        if (textView == null || drawable == null || params == null) {
            return;
        }

        // setCompoundDrawables draws using the drawable's own bounds, so they must be set here or
        // nothing would appear.
        drawable.setBounds(0, 0, params.width, params.height);
        textView.setCompoundDrawablePadding(params.padding);

        // Each supported gravity fills one slot and clears the other three. An unsupported gravity
        // leaves the drawables unchanged, though the padding above is still applied.
        switch (params.gravity) {
            case Gravity.LEFT:
                textView.setCompoundDrawables(drawable, null, null, null);
                break;
            case Gravity.TOP:
                textView.setCompoundDrawables(null, drawable, null, null);
                break;
            case Gravity.RIGHT:
                textView.setCompoundDrawables(null, null, drawable, null);
                break;
            case Gravity.BOTTOM:
                textView.setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                break;
        }
    }

    /**
     * All sizes are in pixels. The radius is used only when rounding a loaded image.
     */
    static class DrawableParams {

        public DrawableParams(int gravity, int width, int height, int padding, int radius) {
            this.gravity = gravity;
            this.width = width;
            this.height = height;
            this.padding = padding;
            this.radius = radius;
        }

        public int gravity;
        public int width;
        public int height;
        public int padding;
        public int radius;
    }
}
