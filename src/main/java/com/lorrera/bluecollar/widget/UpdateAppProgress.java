/*
 * Draws a dark filled disc of radius 80 dp in the middle of the view. When progress is above zero,
 * it also draws a ring that sweeps clockwise from the top by progress percent of a turn, with the
 * percentage text in the centre.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorrera.bluecollar.utils.AppUtils;

public class UpdateAppProgress extends View {
    private float radius = AppUtils.dpToPx(80.0F);
    private float strokeWidth = AppUtils.dpToPx(8.0F);
    /**
     * The stroke is centred on this radius, so the ring's inner edge lies exactly on the disc's
     * edge.
     */
    private float arcRadius = radius + strokeWidth / 2;
    private float textHeight;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private int progress;

    public UpdateAppProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#333333"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#fb5958"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(radius / 3);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Full line height from ascent to descent, rounded up.
        textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        
        // At zero only the disc is drawn, with no ring or text.
        if (progress > 0) {
            RectF arcRect = new RectF();
            arcRect.left = centerX - arcRadius;
            arcRect.top = centerY - arcRadius;
            arcRect.right = arcRadius * 2 + (centerX - arcRadius);
            arcRect.bottom = arcRadius * 2 + (centerY - arcRadius);
            // The float cast keeps the division from truncating; for example, progress 25 sweeps
            // 90 degrees from the 12 o'clock start.
            canvas.drawArc(arcRect, -90, (float) progress / 100 * 360, false, progressPaint);
            
            String progressText = progress + "%";
            float textX = centerX - textPaint.measureText(progressText, 0, progressText.length()) / 2;
            // Moves the baseline a quarter of a line below the centre so the digits appear roughly
            // vertically centred.
            float textY = centerY + textHeight / 4;
            canvas.drawText(progressText, textX, textY, textPaint);
        }
    }

    /**
     * postInvalidate lets this be called from a thread other than the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
