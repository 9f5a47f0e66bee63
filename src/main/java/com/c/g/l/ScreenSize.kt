/*
 * Sizes views as fractions of the screen: two helpers scale the default display's width or height
 * by a factor, and setDialogSize applies both factors to a centered dialog window.
 */
package com.c.g.l

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.WindowManager

//多少屏幕
fun screenWidthPart(context: Context,widthSize:Double):Int{
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val ds = wm.defaultDisplay
    val point = Point()
    ds.getSize(point)
    // For example, a 1080-pixel width and 0.8 gives 864; toInt truncates any fraction.
    return (point.x * widthSize).toInt()
}

fun screenHeightPart(context: Context,heightSize:Double):Int{
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val ds = wm.defaultDisplay
    val point = Point()
    ds.getSize(point)
    return (point.y * heightSize).toInt()
}

//设置对话框大小
fun setDialogSize(dialog: Dialog,width:Double,height:Double){
    // A dialog without a window is left unchanged.
    val dialogWindow = dialog.window ?: return
    val lp = dialogWindow.attributes
    dialogWindow.setGravity(Gravity.CENTER)
    //获取屏幕的长和宽
    val wm = dialog.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val ds = wm.defaultDisplay
    val point = Point()
    ds.getSize(point)
    val mWidth = point.x
    val mHeight = point.y
    lp.width = (mWidth * width).toInt()
    lp.height = (mHeight * height).toInt()
    // Setting the attributes back applies the new width and height.
    dialogWindow.setAttributes(lp)
}
