/*
 * Renders a two-tone water fill whose wave edge is drawn once into a bitmap and then moved by a
 * shader matrix on each draw. onSizeChanged, setOrientation and setWaveColors rebuild the bitmap
 * for the current orientation, with one sine period across the view's width (vertical) or height
 * (horizontal), a fixed 1% amplitude and the edge at the midline. onDraw rescales that pattern for
 * the requested amplitude and wavelength, shifts it for the water level and the animated scroll
 * offset, and paints it inside a circle or rectangle. Nothing is drawn until setShowWave(true) has
 * been called and the view has a size.
 */
package com.uc.vmlite.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 视图水波View
 */
public class ProgressWaveView extends View {

    // 水波振幅比
    private float amplitudeRatio = 0.01f;
    // 水波的波长比例
    private float waveLengthRatio = 1f;
    // 基准线比率
    private float waterLevelRatio = 0.5f;
    // 水波偏移量
    private float waveShiftRatio = 0f;
    // 默认前面水波颜色
    public static final int FRONT_WAVE_COLOR = Color.parseColor("#28FFFFFF");
    // 默认后面水波颜色
    public static final int BACK_WAVE_COLOR = Color.parseColor("#3CFFFFFF");
    // 前面水波颜色
    private int firstWaveColor = FRONT_WAVE_COLOR;
    // 后面水波颜色
    private int secondWaveColor = BACK_WAVE_COLOR;

    // 默认矩形
    public static final ShapeType DEFAULT_SHAPE_TYPE = ShapeType.SQUARE;
    // 默认水平显示
    public static final Orientation DEFAULT_ORIENTATION = Orientation.HORIZONTAL;

    // 形状类型
    private ShapeType shapeType = DEFAULT_SHAPE_TYPE;
    /**
     * Chooses which shader builder runs and along which axes onDraw scales and scrolls the
     * pattern; HORIZONTAL makes the wave edge a vertical curve with the fill on its left.
     */
    private Orientation orientation = DEFAULT_ORIENTATION;

    public enum ShapeType {
        // 圆形
        CIRCLE,
        // 矩形
        SQUARE
    }

    public enum Orientation {
        // 垂直
        VERTICAL,
        // 水平
        HORIZONTAL
    }

    // 波浪的弧形宽度
    private float viewLength;
    // 波浪的弧形振幅
    private float amplitude;
    // 波浪的角速度
    private double angularFrequency;
    // 波浪父线
    private float baseLine;
    // 水波是否显示
    private boolean showWave;
    /**
     * Reused on every draw; setScale in onDraw resets it before postTranslate, so no transform
     * carries over between frames.
     */
    private Matrix shaderMatrix;
    /**
     * Carries waveShader for the fill; onDraw detaches the shader while it cannot draw and
     * reattaches it once one exists.
     */
    private Paint wavePaint;
    /**
     * Built by buildHorizontalShader or buildVerticalShader; stays null until the view has a
     * nonzero size, and onDraw draws nothing while it is null.
     */
    private BitmapShader waveShader;
    // 用于标识该进度条处理哪一个任务
    private String taskId;
    // 移动动画
    private ObjectAnimator waveShiftAnimator;
    // 边框画笔
    private Paint borderPaint;

    /**
     * Every constructor calls initPaints, so shaderMatrix and wavePaint exist before the first
     * onDraw.
     */
    public ProgressWaveView(Context context) {
        super(context);
        initPaints();
    }

    public ProgressWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化Paints
     */
    private void initPaints() {
        shaderMatrix = new Matrix();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
    }

    /**
     * 开始移动
     */
    public void startAnimation() {
        // The animator is created on first use and then reused, so repeated start and stop calls
        // share one instance.
        getWaveShiftAnim().start();

    }

    /**
     * 停止移动
     */
    public void stopAnimation() {
        // Canceling leaves waveShiftRatio at its current value, so the wave freezes where it is
        // rather than jumping back.
        if (waveShiftAnimator != null) {
            waveShiftAnimator.cancel();
        }
    }

    /**
     * 获取移动动画
     *
     * @return 动画
     */
    private ObjectAnimator getWaveShiftAnim() {
        if (waveShiftAnimator == null) {
            // ObjectAnimator finds setWaveShiftRatio and getWaveShiftRatio by this property name,
            // so renaming those methods stops the animation. Each cycle moves the ratio from 0 to
            // 1 in 1000 ms at constant speed; onDraw multiplies it by one wave period and the
            // shader repeats along that axis, so with the default waveLengthRatio of 1 the jump
            // from 1 back to 0 is invisible.
            waveShiftAnimator = ObjectAnimator.ofFloat(this, "waveShiftRatio", 0, 1);
            waveShiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
            waveShiftAnimator.setDuration(1000);
            waveShiftAnimator.setInterpolator(new LinearInterpolator());
        }
        return waveShiftAnimator;
    }

    /**
     * 设置本View对应的任务ID
     *
     * @param id taskId
     */
    public void setTaskId(String id) {
        taskId = id;
    }

    /**
     * 获取本View对应的任务ID
     *
     * @return taskId
     */
    public String getTaskId() {
        return taskId;
    }

    /**
     * 获取水波偏移值
     *
     * @return waveShiftRatio
     */
    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /**
     * 设置水波偏移值
     *
     * @param waveShiftRatio 设置属性
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        // Skipping equal values avoids a redundant redraw when an animation frame repeats a value.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            this.invalidate();
        }
    }

    /**
     * 获取水波基线处于View的比值
     *
     * @return waterLevelRatio
     */
    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    /**
     * 设置获取水波基线处于View的比值
     *
     * @param waterLevelRatio 比值
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        // The ratio is the fraction of the view the fill covers; 0.5 matches the baked baseline,
        // and onDraw turns the difference into a translation.
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            this.invalidate();
        }
    }

    /**
     * 设置视图放置方向
     *
     * @param orientation 方向
     */
    public void setOrientation(Orientation orientation) {
        // The shader is rebuilt for the new orientation once the view has a size.
        this.orientation = orientation;
        // Before layout the size is zero, so only the field is stored and onSizeChanged builds the
        // shader later.
        if (getWidth() > 0 && getHeight() > 0) {
            if (orientation == Orientation.HORIZONTAL) {
                buildHorizontalShader();
            } else if (orientation == Orientation.VERTICAL) {
                buildVerticalShader();
            }
            this.invalidate();
        }
    }

    /**
     * 获取水波振幅比
     *
     * @return amplitudeRatio
     */
    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    /**
     * 设置水波振幅比
     *
     * @param amplitudeRatio 振幅比
     */
    public void setAmplitudeRatio(float amplitudeRatio) {
        // Stored relative to the view's cross size; onDraw divides it by the baked 0.01, so 0.03
        // draws the wave three times as tall.
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            this.invalidate();
        }
    }

    /**
     * 获取水波长比
     *
     * @return waveLengthRatio
     */
    public float getWaveLengthRatio() {
        return waveLengthRatio;
    }

    /**
     * 设置水波长比
     *
     * @param waveLengthRatio 比值
     */
    public void setWaveLengthRatio(float waveLengthRatio) {
        // Does not call invalidate; the value is read by the next onDraw, for example on the next
        // frame of the shift animation.
        this.waveLengthRatio = waveLengthRatio;
    }

    /**
     * 设置水波是否显示
     *
     * @param showWave 是否显示
     */
    public void setShowWave(boolean showWave) {
        // Also only read in onDraw and does not request a redraw itself; while false, onDraw
        // detaches the shader and paints nothing.
        this.showWave = showWave;
    }

    /**
     * 设置水波的颜色
     *
     * @param firstColor  前颜色
     * @param secondColor 后颜色
     */
    public void setWaveColors(int firstColor, int secondColor) {
        // Both colors are baked into the bitmap, so once the view has a size a color change needs
        // a full rebuild; before that, onSizeChanged picks up the new colors.
        this.firstWaveColor = firstColor;
        this.secondWaveColor = secondColor;
        if (getWidth() > 0 && getHeight() > 0) {
            waveShader = null;
            if (orientation == Orientation.HORIZONTAL) {
                buildHorizontalShader();
            } else if (orientation == Orientation.VERTICAL) {
                buildVerticalShader();
            }
            this.invalidate();
        }
    }

    /**
     * 设置形状
     *
     * @param shapeType 形状
     */
    public void setShapeType(ShapeType shapeType) {
        // Only changes the clip shape in onDraw, so no rebuild is needed.
        this.shapeType = shapeType;
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The period and baseline are computed from the view size, so the bitmap is rebuilt for
        // every new size.
        if (getHeight() > 0 && getWidth() > 0) {
            if (orientation == Orientation.HORIZONTAL) {
                buildHorizontalShader();
            } else if (orientation == Orientation.VERTICAL) {
                buildVerticalShader();
            }
        }
    }

    /**
     * 创建垂直显示的图案
     */
    private void buildVerticalShader() {
        // One full sine period spans the width, the amplitude is 1% of the height and the baseline
        // is at mid-height; onDraw's scale factors are relative to these baked values, and
        // baseLine is also the scale pivot.
        angularFrequency = 2 * Math.PI / getWidth();
        amplitude = getHeight() * 0.01f;
        baseLine = getHeight() * 0.5f;
        viewLength = getWidth();
        // ARGB_8888 keeps the alpha of the translucent wave colors.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This local paint shadows the field; only the field receives the shader at the end.
        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);
        // Width+1 columns, so the column at x = width is also drawn; the same count sizes the
        // array and is the modulus below.
        final int viewLength = getWidth() + 1;
        final int viewHeight = getHeight() + 1;
        float pointLength[] = new float[viewLength];
        wavePaint.setColor(firstWaveColor);
        float currentY;
        for (int i = 0; i < viewLength; i++) {
            // Each column is a line from the wave curve down past the bottom edge, filling the
            // area under the first wave.
            currentY = (float) (baseLine + amplitude * Math.sin(i * angularFrequency));
            canvas.drawLine(i, currentY, i, viewHeight, wavePaint);
            pointLength[i] = currentY;
        }
        wavePaint.setColor(secondWaveColor);
        // The second wave reuses the first wave's heights shifted by a quarter of the width, a
        // quarter period; for width 400, column 0 takes the height from column 100, and the modulo
        // wraps columns 301 to 400 back to the start.
        int objWaveLength = (int) (this.viewLength / 4.0f);
        for (int i = 0; i < viewLength; i++) {
            canvas.drawLine(i, pointLength[(i + objWaveLength) % viewLength], i, viewHeight, wavePaint);
        }
        // REPEAT along the wave lets the scroll translation wrap; CLAMP vertically extends the
        // empty top row and the filled bottom row when the level translation moves the pattern.
        waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        this.wavePaint.setShader(waveShader);
    }

    /**
     * 创建水平显示的图案
     */
    private void buildHorizontalShader() {
        // Mirrors the vertical case with the axes swapped: one period spans the height, the
        // amplitude is 1% of the width and the baseline is at mid-width.
        angularFrequency = 2 * Math.PI / getHeight();
        amplitude = getWidth() * 0.01f;
        baseLine = getWidth() * 0.5f;
        viewLength = getHeight();
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);
        final int viewHeight = getHeight() + 1;
        float pointLength[] = new float[viewHeight];
        wavePaint.setColor(firstWaveColor);
        float currentX;
        for (int i = 0; i < viewHeight; i++) {
            currentX = (float) (baseLine + amplitude * Math.sin(i * angularFrequency));
            // Each row is filled from the left edge out to the wave curve.
            canvas.drawLine(0, i, currentX, i, wavePaint);
            pointLength[i] = currentX;
        }
        wavePaint.setColor(secondWaveColor);
        // The offset here is a third of the height rather than a quarter; for height 300, row 0
        // takes the x of row 100.
        int objWaveLength = (int) (this.viewLength / 3.0f);
        for (int i = 0; i < viewHeight; i++) {
            canvas.drawLine(0, i, pointLength[(i + objWaveLength) % viewHeight], i, wavePaint);
        }
        // REPEAT vertically for the scroll, CLAMP horizontally so the left side stays filled and
        // the right side stays empty when the level translation shifts the edge.
        waveShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
        this.wavePaint.setShader(waveShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showWave && waveShader != null) {
            // Reattaches the shader after an earlier draw cleared it in the else branch.
            if (wavePaint.getShader() == null) {
                wavePaint.setShader(waveShader);
            }
            // 赋予振幅与波长的缩放效果
            if (orientation == Orientation.HORIZONTAL) {
                // Scales only the amplitude axis by amplitudeRatio / 0.01 around the baseline, so
                // the midline stays put; amplitudeRatio 0.02 doubles the wave height and
                // waveLengthRatio 2 doubles the period.
                shaderMatrix.setScale(amplitudeRatio / 0.01F, waveLengthRatio / 1F, baseLine, 0);
            } else if (orientation == Orientation.VERTICAL) {
                shaderMatrix.setScale(waveLengthRatio / 1F, amplitudeRatio / 0.01F, 0, baseLine);
            }
            // 赋予波浪的运动效果
            if (orientation == Orientation.HORIZONTAL) {
                // The level offset moves the edge along the fill axis and the scroll moves along
                // the wave; width 500 with waterLevelRatio 0.8 moves the edge right by 150 px,
                // from 250 to 400.
                shaderMatrix.postTranslate((waterLevelRatio - 0.5F) * getWidth(), waveShiftRatio * getHeight());
            } else if (orientation == Orientation.VERTICAL) {
                // Here the fill rises as the ratio grows, so the sign is inverted: height 500 with
                // ratio 0.8 moves the edge up by 150 px to y = 100, leaving 80% filled.
                shaderMatrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            }
            waveShader.setLocalMatrix(shaderMatrix);
            // 分别画填充和边框
            float borderWidth = borderPaint == null ? 0f : borderPaint.getStrokeWidth();
            switch (shapeType) {
                case CIRCLE:
                    if (borderWidth > 0)
                        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - borderWidth) / 2f - 1f, borderPaint);
                    // The fill radius depends on the width alone and is inset by the full border
                    // width.
                    float radius = getWidth() / 2f - borderWidth;
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, wavePaint);
                    break;
                case SQUARE:
                    // A stroke is centered on its path, so insetting by half the border width
                    // keeps it within the bounds; the fill below is inset by the full width.
                    if (borderWidth > 0)
                        canvas.drawRect(borderWidth / 2f, borderWidth / 2f, getWidth() - borderWidth / 2f - 0.5f, getHeight() - borderWidth / 2f - 0.5f, borderPaint);
                    canvas.drawRect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, wavePaint);
                    break;
            }
        } else {
            // 未准备完成时清除着色器
            wavePaint.setShader(null);
        }
    }
}
