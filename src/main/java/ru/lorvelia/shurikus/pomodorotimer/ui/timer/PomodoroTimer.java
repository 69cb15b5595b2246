/*
 * Draws a circular Pomodoro dial and animates its progress sweep. Layout keeps the view square and
 * derives one base radius from the smaller padded side. onDraw then derives every other radius
 * from that base: it paints hour-style dots, a background disc, a progress wedge from the top, a
 * centre disc that turns the wedge into a ring, the timer text and a knob riding the ring. Callers
 * push state through setTimerText and setProgressValue. setProgressValue animates the shared
 * progress field and invalidates on each frame, so that animation is what repaints the view.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.timer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import ru.lorvelia.shurikus.pomodorotimer.R;

public class PomodoroTimer extends View {

    private int backgroundCenterColor;
    private int backgroundIndicatorColor;
    private int indicatorColor;
    private int timerColor;

    private Paint textPaint;
    private int tomatoIndicatorColor;
    private Paint tomatoIndicatorPaint;
    private Paint backgroundIndicatorPaint;
    private Paint indicatorPaint;
    private Paint backgroundCenterPaint;

    private float indicatorRadius;
    private float outerRadius;
    private float innerRadius;
    private float diameter;
    /**
     * Static, so all instances share it, and each constructor call reloads the font from assets.
     */
    private static Typeface typeface;
    /**
     * Radius percentages: outer is taken of indicatorRadius, inner of outerRadius, and dot and
     * knob sizes of indicatorRadius.
     */
    private final int outerPercent = 95;
    private final int innerPercent = 85;
    private final int dotPercent = 3;
    private final int indicatorPercent = 15;
    private float centerX;
    private float centerY;
    /**
     * Number of dots drawn around the dial; zero draws none.
     */
    private int dotCount = 0;
    private float dotRadius;

    private String timerText = "00:00";
    /**
     * Degrees swept clockwise from 12 o'clock. setProgressValue clamps it, and the animator
     * overwrites it on every frame.
     */
    private float progress = 0f; //0-360

    private Context context;

    public PomodoroTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");

        // Reads the view's XML attributes against the theme. setUpAttributes recycles the array
        // once the colours are copied.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PomodoroTimer, 0, 0);

        setUpAttributes(styledAttributes);
        // Must run after setUpAttributes, because each Paint copies a colour field at creation and
        // later colour changes would not reach it.
        initPaints();
    }

    // Indices follow the attribute order of the PomodoroTimer styleable
    private void setUpAttributes(TypedArray styledAttributes) {
        try {
            backgroundCenterColor = styledAttributes.getColor(0, ContextCompat.getColor(context, R.color.def_color_background_center));

            backgroundIndicatorColor = styledAttributes.getColor(1,
                    ContextCompat.getColor(context, R.color.def_color_background_indicator));

            indicatorColor = styledAttributes.getColor(2,
                    ContextCompat.getColor(context, R.color.def_color_indicator));

            tomatoIndicatorColor = styledAttributes.getColor(3,
                    ContextCompat.getColor(context, R.color.def_color_tomotoro_indicator));

            timerColor = styledAttributes.getColor(4, ContextCompat.getColor(context, R.color.def_color_timer));
        } finally {
            styledAttributes.recycle();
        }
    }

    private void initPaints() {
        tomatoIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tomatoIndicatorPaint.setColor(tomatoIndicatorColor);

        backgroundIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundIndicatorPaint.setColor(backgroundIndicatorColor);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);

        backgroundCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundCenterPaint.setColor(backgroundCenterColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(timerColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(typeface);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int desiredWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();

        // Width comes from padding plus the suggested minimum, clipped by the parent's spec.
        final int measuredWidth = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        // getSize strips any state bits from the measured width, and that width is offered as the
        // desired height, so an unconstrained height makes the view square.
        final int measuredHeight = resolveSizeAndState(MeasureSpec.getSize(measuredWidth), heightMeasureSpec, 0);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        float w2 = w - horizontalPadding;
        float h2 = h - verticalPadding;

        // The dial fits the smaller padded side and is centred inside the padding, so non-square
        // views leave empty margins on the longer axis.
        diameter = Math.min(w2, h2);
        centerX = getPaddingLeft() + w2 / 2;
        centerY = getPaddingTop() + h2 / 2;

        // Base radius for the whole dial, 60% of the half-diameter. For example, a 400 px side
        // gives 120, which yields outer 114, inner 96.9, dots 3.6 and knob 18.
        indicatorRadius = percentOf(diameter / 2, 60);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: drawOuterCircle sets outerRadius before the arc and centre disc use it,
        // and drawCenterCircle sets innerRadius before the text and knob read it. The knob is
        // drawn last so it sits on top.
        drawDots(canvas);
        drawOuterCircle(canvas);
        drawProgressArc(canvas);
        drawCenterCircle(canvas);
        drawTimerText(canvas);
        drawIndicator(canvas);
    }


    private void drawIndicator(Canvas canvas) {

        // The knob runs along the middle of the visible ring. With outer 114 and inner 96.9 that
        // is 114 - 8.55 = 105.45.
        float calculatedIndicatorRadius = outerRadius - ((outerRadius - innerRadius) / 2);
        // Adding 270 degrees starts the path at the top, because canvas y grows downward and
        // angles grow clockwise.
        float indicatorCenterX = (float) (centerX + calculatedIndicatorRadius * Math.cos(Math.toRadians(progress + 270)));
        float indicatorCenterY = (float) (centerY + calculatedIndicatorRadius * Math.sin(Math.toRadians(progress + 270)));
        canvas.drawCircle(indicatorCenterX, indicatorCenterY, percentOf(indicatorRadius, indicatorPercent), indicatorPaint);
    }

    private void drawTimerText(Canvas canvas) {
        textPaint.setTextSize(percentOf(innerRadius, 40));
        // Ascent is negative, so subtracting half of descent+ascent moves the baseline down and
        // centres the glyphs vertically on centerY.
        int textHeight = (int) (centerY - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(timerText, centerX, textHeight, textPaint);
    }

    private void drawCenterCircle(Canvas canvas) {
        innerRadius = percentOf(outerRadius, innerPercent);
        canvas.drawCircle(centerX, centerY, innerRadius, backgroundCenterPaint);
    }

    private void drawProgressArc(Canvas canvas) {
        RectF oval = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        // A wedge from 12 o'clock using the centre point; the centre disc drawn next covers its
        // inner part and leaves a ring.
        canvas.drawArc(oval, 270, progress, true, indicatorPaint);
    }

    private void drawOuterCircle(Canvas canvas) {
        outerRadius = percentOf(indicatorRadius, outerPercent);
        canvas.drawCircle(centerX, centerY, outerRadius, backgroundIndicatorPaint);
    }

    private float percentOf(float value, float part) {
        return value * part / 100;
    }

    private void drawDots(Canvas canvas) {
        dotRadius = percentOf(indicatorRadius, dotPercent);

        for (int i = 0; i < dotCount; i++) {

            // 360 / dotCount is integer division, so 7 dots step 51 degrees apart. The loop only
            // runs for positive counts, so zero never divides.
            float angle = ((360 / dotCount) * i) + 270;

            float dotCenterX = (float) (centerX + indicatorRadius * Math.cos(Math.toRadians(angle)));
            float dotCenterY = (float) (centerY + indicatorRadius * Math.sin(Math.toRadians(angle)));

            canvas.drawCircle(dotCenterX, dotCenterY, dotRadius, tomatoIndicatorPaint);
        }
    }

    /**
     * Does not invalidate; the text appears on the next redraw, such as a frame from
     * setProgressValue's animator.
     */
    public void setTimerText(String timerText) {
        this.timerText = timerText;
    }

    ValueAnimator animator = null;

    public void setProgressValue(float value) {
        // Read before clamping. If an animation is running this is its current frame value, so a
        // new call continues from where the sweep is drawn.
        float oldValue = this.progress;

        // Out-of-range input is pinned: -10 becomes 0 and 400 becomes 360.
        if (value < 0) {
            this.progress = 0;
        } else if (value > 360) {
            this.progress = 360;
        } else {
            this.progress = value;
        }

        // Cancelling stops the old update listener from fighting the new animation over the
        // progress field.
        if (animator != null)
            animator.cancel();


        animator = ValueAnimator.ofFloat(oldValue, this.progress);

        // Just under one second with linear pacing, so per-second updates flow into each other
        // without a pause.
        animator.setDuration(999);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Replaces the clamped target written above with the animated value, then requests
                // onDraw.
                progress = (float) animation.getAnimatedValue();
                PomodoroTimer.this.invalidate();
            }
        });
        animator.start();

    }

}
