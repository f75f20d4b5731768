/*
 * A line background span that draws a dashed underline centred under each line's measured text,
 * yOffset below its baseline.
 */
package com.albebex.om

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.text.style.LineBackgroundSpan

class CenteredBackgroundSpan(context: Context) : LineBackgroundSpan {
  private val linePaint = Paint()
  private val dashLength = context.resources.getDimension(R.dimen.dash_length)
  private val yOffset = context.resources.getDimension(R.dimen.underline_y_offset)
  private var cached: Boolean = false
  private var xOffset: Float = 0f
  private var length: Float = 0f

  init {
    linePaint.strokeWidth = 3f
    // Dashes and gaps are both dashLength long.
    linePaint.pathEffect = DashPathEffect(floatArrayOf(dashLength,dashLength), 0f)
    linePaint.style= Paint.Style.FILL_AND_STROKE

  }
  override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int,
                              bottom: Int, text: CharSequence, start: Int, end: Int,
                              lnum: Int) {
    // The colour is taken from the text paint on each draw, so the underline follows the text
    // colour.
    linePaint.color=p.color
    // centre the dashed underline under the measured line text
    if (!cached) {
      length = p.measureText(text.subSequence(start,end).toString())
      // Example: left 0, right 400 and a text 100 wide give xOffset 150, so the line runs from 150
      // to 250.
      xOffset =  (right.toFloat() + left)/2 - length/2
    }
    val path = Path()
    path.moveTo(xOffset, baseline.toFloat() + yOffset)
    path.lineTo(xOffset + length, baseline.toFloat() + yOffset)
    c.drawPath(path, linePaint)
  }
}
