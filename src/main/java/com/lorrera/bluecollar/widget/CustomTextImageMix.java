/*
 * Draws one line made of an optional text followed by a row of bitmaps taken from drawable
 * resource ids, and shortens the text with "..." when text and images do not fit the width.
 * setTextAndImages stores the ids and the text and requests a new layout. onMeasure sizes the
 * height from the first image and the font. onDraw hands over to drawContent, which picks a case,
 * may cut the text, and calls drawTextAndImages to paint the text at the left and the images after
 * it. The text field is cut only while a draw runs and is restored at its end.
 */
package com.lorrera.bluecollar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorrera.bluecollar.R;

import java.util.ArrayList;
import java.util.List;

//自定义 文字图片混合显示
public class CustomTextImageMix extends View {
    /**
     * Text as last set, trimmed, with every space removed; drawContent shortens it while drawing
     * and then restores it.
     */
    private String text;
    private int textSize;
    private int textColor;
    private int imageSpacing; //相邻图片水平间距
    private int textImageSpacing;//文字和图片水平间距
    /**
     * Number of leading characters kept, followed by "...", when the images leave too little room;
     * it defaults to 3.
     */
    private int maxTextLength; //超过最多显示文字
    private String fontStyle;

    private Paint paint;
    private Paint.FontMetricsInt fontMetrics;
    /**
     * Pixel height of the first image, read from its bounds only; measuring and vertical alignment
     * use this one height for every image.
     */
    private int imageHeight=0;
    private int viewWidth=0;
    /**
     * Width the text may still use; drawContent sets it, and ellipsizeText takes one text size off
     * it before cutting.
     */
    private float remainingWidth  =0;

    private List<Integer> imageResIds=new ArrayList<>();

    public CustomTextImageMix(Context context) {
        this(context, null);
    }

    public CustomTextImageMix(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceAsColor")
    public CustomTextImageMix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Custom_textImage, defStyleAttr, 0);

        text = array.getString(R.styleable.Custom_textImage_text);
        // Without the attributes: 15sp text and 4dp gaps, as the layouts give.
        textSize = (int) array.getDimension(R.styleable.Custom_textImage_TextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        textColor = array.getColor(R.styleable.Custom_textImage_textColor, Color.BLACK);
        imageSpacing = (int) array.getDimension(R.styleable.Custom_textImage_ImageSpacing, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        textImageSpacing = (int) array.getDimension(R.styleable.Custom_textImage_TextImageSpacing, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

        maxTextLength = array.getInteger(R.styleable.Custom_textImage_MaxTextLength, 3);
        fontStyle = array.getString(R.styleable.Custom_textImage_FontStyle);


        array.getInteger(R.styleable.Custom_textImage_ImageIndex, 0);

        paint = new Paint();
        paint.setColor(textColor);//这里是画笔的颜色
        paint.setTextSize(textSize);//这里是画笔的大小

        paint.setAntiAlias(true);//这里是设置画笔的抗锯齿，保证画笔的平滑度
        // Only the exact value bold changes the paint; fake bold thickens the strokes of the
        // current typeface.
        if(!TextUtils.isEmpty(fontStyle)){
            if (fontStyle.equals("bold")) paint.setFakeBoldText(true);
        }

        // Read once, after the text size is set, and used by both onMeasure and drawTextAndImages.
        fontMetrics = paint.getFontMetricsInt();

        array.recycle();
    }



    /**
     * 设置文字
     * @param text
     */
    public void setText(String text) {
        // Passing null clears every image; an empty or null text leaves the stored text unchanged.
        setTextAndImages(null, text);
    }



    /**
     * 设置图片集合
     */
    public void setImageIndexList(List<Integer> imageResIds) {
        // The empty text is not stored, so any text already set stays and is drawn before the new
        // images.
        setTextAndImages(imageResIds, "");
    }

    /**
     * 设置文字和图片集合
     * @param imageResIds
     * @param text
     */
    public void setTextAndImages(List<Integer> imageResIds, String text) {
        //图片
        this.imageResIds.clear();
        if (null != imageResIds && imageResIds.size() > 0) {
            // addAll copies the ids into this view's own list, so later changes to the caller's
            // list are not seen here.
            this.imageResIds.addAll(imageResIds);
            imageHeight = getImageHeight(this.imageResIds.get(0));
        }

        //文字
        if (!TextUtils.isEmpty(text)) {
            // For example " a b " is stored as "ab".
            this.text = text.trim().replace(" ", "");
        }

        // The height follows the first image, so the view is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Returns the whole stored text, not the shortened form that was drawn, and an empty string
     * instead of null.
     */
    public String getText(){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        return text;
    }


    /**
     * 设置文字颜色
     * @param TextColor
     */
    public void setTextColor(int TextColor){
        // Only the paint changes; the textColor field keeps the attribute value.
        paint.setColor(TextColor);//这里是画笔的颜色
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        if ((TextUtils.isEmpty(text) && imageResIds.size() == 0)) {
            return;
        }

        // The width is read at draw time because every cutting decision below depends on it.
        viewWidth=getWidth(); //控件宽度

        drawContent(canvas);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fontHeight = fontMetrics.bottom - fontMetrics.top;

        int result_width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height is the larger of the first image's height and the font's top-to-bottom
        // extent; the width comes from the parent's spec.
        int result_height = View.MeasureSpec.getSize(imageHeight > fontHeight? imageHeight : fontHeight);

        setMeasuredDimension(result_width,result_height);
    }

    /**
     * 绘制文字
     * @param canvas
     */
    private void drawContent(Canvas canvas) {
        // Each branch cuts the text field for drawing; the whole text is put back afterwards, so
        // getText and the next draw start from it.
        String wholeText = text;
        // Text only: the whole view width is available to the text.
        if(!TextUtils.isEmpty(text) && imageResIds.size()==0){
            //只有文字情况下
            remainingWidth  =viewWidth;
            ellipsizeText();
            drawTextAndImages(canvas);

        }else if(TextUtils.isEmpty(text) && imageResIds.size()>0){
            //只有图片
            drawTextAndImages(canvas);

        }else {
            //既有文字又有图片
            //图片总宽度+文字宽度
            int imageAllWidth=getAllImageWidth();
            // Text width plus one text size of slack plus all images and gaps. For example, text
            // of 120px, textSize 40 and images of 100 make 260, which fits a 300px view uncut.
            float tempTextWidth=paint.measureText(text)+textSize+imageAllWidth;
            if(tempTextWidth<=viewWidth){
                //文字+图片总宽度小于控件宽度
                drawTextAndImages(canvas);

            }else {
                //文字+图片总宽度大于控件宽度
                //求最小显示长度的文字
                float minWidth=getMinTextWidth();
                // When the images leave no room, or less than the minimum text needs, the text is
                // cut to maxTextLength characters; with 3, "abcdef" becomes "abc...".
                remainingWidth=viewWidth-imageAllWidth;
                if(remainingWidth<=0 || remainingWidth<minWidth){
                    text=text.length()>maxTextLength ? text.substring(0,maxTextLength)+"..." : text;
                    drawTextAndImages(canvas);

                }else {
                    //减去图片的剩余空间
                    ellipsizeText();
                    drawTextAndImages(canvas);
                }
            }
        }
        text = wholeText;
    }

    /**
     * 将text修剪至适配控件
     */
    private void ellipsizeText() {
        // The caller must set remainingWidth first; nothing is cut when it is not positive.
        if (TextUtils.isEmpty(text) || remainingWidth  <= 0) return;
        float oldTextWidth=paint.measureText(text);
        remainingWidth=remainingWidth-textSize;//减去一个字符的位置
        if(oldTextWidth>remainingWidth){
            // breakText counts the leading characters that fit once the ellipsis is reserved; for
            // example 200px, less 40 for the text size and 30 for "...", leaves 130px for
            // characters.
            int count = paint.breakText(text, true, remainingWidth-getEllipsisWidth(), null);
            text = text.substring(0, count) + "...";
        }
    }

    /**
     * 获取...的宽度
     * @return
     */
    private float getEllipsisWidth() {
        return paint.measureText("...");
    }

    /**
     * 返回预留最少文字的长度
     * @return
     */
    private float getMinTextWidth() {
        if(TextUtils.isEmpty(text)){
            return 0;
        }else {
            // Least width the text needs: the whole text when it is short enough, otherwise
            // maxTextLength characters plus "...".
            return text.length() <= maxTextLength ? paint.measureText(text) :
                    paint.measureText(text.substring(0, maxTextLength) + "...");
        }
    }
    /**
     * 获取图片资源的集合宽度
     * @return
     */
    private int getAllImageWidth() {
        if(imageResIds.size()<=0){
            return 0;
        }else{
            int allWidth=0;
            // Each image adds its width plus one gap: textImageSpacing after the first when there
            // is text, imageSpacing after every later one. Three 20px images with 4px gaps and
            // text give 72.
            boolean hasText=TextUtils.isEmpty(text) ? false : true;
            for (int i = 0; i < imageResIds.size(); i++) {
                if(i==0){
                    allWidth+=getImageWidth(imageResIds.get(i));
                    allWidth+=hasText ? textImageSpacing:0 ;
                }else {
                    allWidth+=getImageWidth(imageResIds.get(i));
                    allWidth+=imageSpacing;
                }
            }
            return allWidth;
        }
    }

    /**
     * 绘制文字和图片的集合
     * @param canvas
     */
    private void drawTextAndImages(Canvas canvas) {
        if(canvas==null){
            return;
        }
        float allImageWidth=0;
        float nextLeftPosition=0;


        Rect bounds = new Rect();
        boolean hasText=TextUtils.isEmpty(text)?false:true;
        if(hasText){
            //绘制文字
            paint.getTextBounds(text, 0, text.length(), bounds);
            // When the first image is taller than the text size, the text is centred in the image
            // height; otherwise the baseline is set so the font's top touches y 0.
            if(imageHeight>textSize){
                canvas.drawText(text, bounds.left, (imageHeight - (paint.descent() - paint.ascent())) / 2f - paint.ascent(), paint);
            }else {
                canvas.drawText(text, bounds.left, -fontMetrics.top, paint);
            }
        }

        // Images start right of the measured text bounds; with no text the bounds stay empty and
        // the images start at 0.
        allImageWidth+=Math.abs(bounds.left)+Math.abs(bounds.right);

        for (int i = 0; i < imageResIds.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResIds.get(i));
            // Each image's x is the previous x plus the previous image's width plus imageSpacing.
            // For example, text ending at 100 with textImageSpacing 4 puts the first image at 104,
            // and a 20px image with 4px spacing puts the next one at 128.
            if(i==0){
                nextLeftPosition=bitmap.getWidth();
                allImageWidth+=hasText ? textImageSpacing:0;
            }else {
                allImageWidth+=imageSpacing + nextLeftPosition ;
                nextLeftPosition=bitmap.getWidth();

            }
            // An image is drawn only if its left edge lies within the view width, so the last one
            // drawn may be clipped at the right.
            if(allImageWidth<=viewWidth){
                //排除控件宽度装不下的图片
                float top;
                if(imageHeight > textSize){
                    top = 0;
                }else {
                    // Next to taller text, images are centred on half the font height; a font
                    // height of 40 and a 20px image give top 10.
                    int imageCenterHeight=(-fontMetrics.top + fontMetrics.bottom) / 2;
                    top = Math.abs(imageCenterHeight - bitmap.getHeight() / 2);
                }

                canvas.drawBitmap(
                        bitmap,
                        allImageWidth,
                        top,
                        paint
                );

            }
        }
    }


    /**
     * 获取图片宽度
     * @param resId
     * @return
     */
    private int getImageWidth(int resId){
        try{
            // Only the bounds are decoded, so no pixels are loaded; any exception gives a width of
            // 0.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; //只读取图片尺寸
            BitmapFactory.decodeResource(getResources(), resId, options); //读取图片尺寸
            return options.outWidth;
        }catch (Exception ex){
            ex.getLocalizedMessage();
            return 0;
        }
    }

    /**
     * Same bounds-only decode as getImageWidth, giving the height, or 0 when decoding throws.
     */
    private int getImageHeight(int resId){
        int height=0;
        try{
            //先获取图片尺寸，不占用内存
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; //只读取图片尺寸
            BitmapFactory.decodeResource(getResources(), resId, options); //读取图片尺寸
            height=options.outHeight;

        }catch (Exception ex){
            ex.getLocalizedMessage();
        }

        return height;

    }

}
