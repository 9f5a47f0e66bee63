/*
 * Draws a flat two-colour horizontal bar in place of ProgressBar's default drawing, because onDraw
 * does not call super. The filled part runs from the left padding for a length that matches
 * progress relative to max, and the rest of the padded width is drawn in grey. Both segments are
 * lines through the vertical centre, with a stroke as thick as the padded height.
 */
package com.cw.sdk.update.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

class MyProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint()
    private val bgProgressColor = Color.parseColor("#FF505050")
    private val fgProgressColor = Color.parseColor("#3f91fc")

    /**
     * The same Paint is reused for both segments, so each colour must be set before its own
     * drawLine call.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        val viewWidth = width
        val viewHeight = height
        val drawWidth = viewWidth - paddingLeft - paddingRight  // 实际宽度
        val drawHeight = viewHeight - paddingTop - paddingBottom // 实际高度
        // 计算进度条宽度
        val progress = drawWidth - (drawWidth * (1 - progress * 1.0f / max)).toInt()
        // 设置进度条颜色
        paint.color = fgProgressColor
        // A line drawn at height / 2 with this stroke width covers the whole padded height, so the
        // bar looks like a solid rectangle.
        paint.strokeWidth = drawHeight.toFloat() // 设置画笔宽度为实际高度
        // 绘制进度条
        canvas.drawLine(
            paddingLeft.toFloat(),
            (height / 2).toFloat(),
            (paddingLeft + progress).toFloat(),
            (height / 2).toFloat(),
            paint
        )
        // 设置未完成进度的颜色
        paint.color = bgProgressColor
        // 绘制未完成部分
        canvas.drawLine(
            (paddingLeft + progress).toFloat(),
            (height / 2).toFloat(),
            (viewWidth - paddingRight).toFloat(),
            (height / 2).toFloat(),
            paint
        )
    }
}
