/*
 * Drives a hub screen of menu buttons: onCreate loads the layout, shows the role name saved under
 * the "gameRoleName" preferences, and attaches a click action to each button. The fight button
 * starts GuanKaActivity with transitions turned off, and a YoYo swing animation repeats on it for
 * as long as the view lives. The gallery, hero and chouka buttons each create a new anonymous
 * Dialog subclass on every click. That dialog builds its content view with Anko builders during
 * construction, and its show() calls setDialogSize before displaying. The package button and both
 * chouka images only raise a short toast, and back closes the activity without an exit animation.
 */
package com.c.g.l

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.tableLayout
import org.jetbrains.anko.tableRow
import org.jetbrains.anko.wrapContent

/**
 * Holds no fields; every dialog and listener is created inside onCreate or a click handler, so
 * nothing outlives a single click.
 */
class MainSceneActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_main)

        //角色名
        val roleName = findViewById<TextView>(R.id.roleName)
        // Reads the name from a private preferences file; if the key was never written, getString
        // returns the "" default and the label shows no text.
        roleName.text = getSharedPreferences("gameRoleName", MODE_PRIVATE).getString("roleName", "")

        //战斗
        val btn_fight = findViewById<Button>(R.id.btn_fight)
        btn_fight.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                //开始游戏
                val intent = Intent(this@MainSceneActivity,GuanKaActivity::class.java)
                startActivity(intent)
                // Passing 0,0 right after startActivity replaces the default window animation with
                // none, so the next screen appears at once.
                overridePendingTransition(0,0)
            }
        })
        // YoYo.INFINITE keeps the 200 ms swing looping on the fight button; nothing in this class
        // stops it.
        YoYo.with(Techniques.Swing).duration(200).repeat(YoYo.INFINITE).playOn(btn_fight)

        //画廊
        val btn_gallery = findViewById<Button>(R.id.btn_gallery)
        btn_gallery.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                //设置对话框自定义
                val dialog = object : Dialog(this@MainSceneActivity,R.style.game_dialog){
                    init {
                        setContentView(context.relativeLayout {
                            // getDrawable(int) on Context needs API 21 or later, which this call
                            // depends on.
                            background = context.getDrawable(R.drawable.gallery_plan)
                            // lparams here targets the relativeLayout itself; setPadding below
                            // resolves to that layout, not to the params, giving it 8 px inner
                            // padding on each side.
                            lparams{
                                width = wrapContent
                                height = wrapContent
                                var padding = 8
                                setPadding(padding,padding,padding,padding)
                            }
                            tableLayout {
                                tableRow {
                                    imageView {
                                        this.backgroundResource = R.drawable.gallery_plan02
                                        scaleType = ImageView.ScaleType.CENTER_CROP
                                        // The value named padding is written to all four margins
                                        // of the image's TableRow params, not to its padding.
                                        layoutParams = TableRow.LayoutParams().apply {
                                            var padding = 8
                                            leftMargin = padding
                                            rightMargin = padding
                                            topMargin = padding
                                            bottomMargin = padding
                                            //设置显示比例
                                            width = screenWidthPart(context,0.65)
                                            height = screenHeightPart(context,0.7)
                                        }

                                    }

                                }
                            }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent)
                        })
                    }

                    // Overriding show() means setDialogSize(this,0.7,0.75) runs before
                    // super.show() on every display, not only on the first.
                    override fun show() {
                        //设置对话框大小
                        setDialogSize(this,0.7,0.75)
                        super.show()
                    }
                }
                dialog.show()
            }
        })

        //图鉴
        val btn_hero = findViewById<Button>(R.id.btn_hero)
        btn_hero.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //设置对话框自定义
                val dialog = object : Dialog(this@MainSceneActivity,R.style.game_dialog){
                    init {
                        setContentView(context.relativeLayout {
                            background = context.getDrawable(R.drawable.gallery_plan)
                            lparams{
                                width = wrapContent
                                height = wrapContent
                                // These gravity setters resolve to the relativeLayout as the
                                // receiver, because the params object inside lparams has no such
                                // methods.
                                setVerticalGravity(Gravity.CENTER_VERTICAL)
                                setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                                // Anko's margin sets all four margins on the layout's params to
                                // 100 at once.
                                margin = 100
                            }
                            tableLayout {
                                tableRow {
                                    imageView {
                                        this.backgroundResource = R.drawable.zhanwuzha
                                        layoutParams = TableRow.LayoutParams().apply {
                                            var padding = 50
                                            leftMargin = padding
                                            rightMargin = padding
                                            topMargin = padding
                                            bottomMargin = padding
                                            //设置显示比例
                                            width = screenHeightPart(context,0.4)
                                            height = screenHeightPart(context,0.5)
                                        }
                                    }
                                }
                            }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent)
                        })
                    }

                    override fun show() {
                        //设置对话框大小
                        setDialogSize(this,0.7,0.75)
                        super.show()
                    }
                }
                dialog.show()
            }
        })
        //抽卡
        val btn_chouka = findViewById<Button>(R.id.btn_chouka)
        btn_chouka.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Builds one row with two clickable images side by side, each 50 px from its
                // neighbours on every side.
                val dialog = object :Dialog(this@MainSceneActivity,R.style.game_dialog){
                    init {
                        setContentView(context.relativeLayout {
                            background = context.getDrawable(R.drawable.gallery_plan)
                            lparams{
                                width = wrapContent
                                height = wrapContent
                                setVerticalGravity(Gravity.CENTER_VERTICAL)
                                setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                                margin = 50
                            }
                            tableLayout {
                                tableRow {
                                    imageView {
                                        this.backgroundResource = R.drawable.chouka_jinbi
                                        scaleType = ImageView.ScaleType.CENTER_CROP
                                        layoutParams = TableRow.LayoutParams().apply{
                                            //左右上下边距
                                            var padding = 50
                                            leftMargin = padding
                                            rightMargin = padding
                                            topMargin = padding
                                            bottomMargin = padding
                                            //设置显示比例
                                            width = screenHeightPart(context,0.3)
                                            height = screenHeightPart(context,0.5)
                                        }
                                        // Clicking this image does nothing but show a toast; the
                                        // dialog stays open.
                                        setOnClickListener(object :View.OnClickListener{
                                            override fun onClick(v: View?) {
                                                var toast = Toast.makeText(this@MainSceneActivity,"레벨 부족",Toast.LENGTH_SHORT)
                                                toast.show()
                                            }
                                        })
                                    }
                                    // Second image in the same row, with the same sizing and the
                                    // same toast as the first.
                                    imageView {
                                        this.backgroundResource = R.drawable.chouka_zuanshi
                                        scaleType = ImageView.ScaleType.CENTER_CROP
                                        layoutParams = TableRow.LayoutParams().apply{
                                            //左右上下边距
                                            var padding = 50
                                            leftMargin = padding
                                            rightMargin = padding
                                            topMargin = padding
                                            bottomMargin = padding
                                            //设置显示比例
                                            width = screenHeightPart(context,0.3)
                                            height = screenHeightPart(context,0.5)
                                        }
                                        // The toast uses the activity as its context, not the
                                        // dialog, so it is bound to the activity.
                                        setOnClickListener(object :View.OnClickListener{
                                            override fun onClick(v: View?) {
                                                var toast = Toast.makeText(this@MainSceneActivity,"레벨 부족",Toast.LENGTH_SHORT)
                                                toast.show()
                                            }
                                        })
                                    }
                                }
                            }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent)
                        })
                    }

                    override fun show() {
                        //设置对话框大小
                        setDialogSize(this,0.7,0.75)
                        super.show()
                    }
                }
                // A new dialog is built and shown on each tap, so repeated taps stack separate
                // dialogs.
                dialog.show()
            }
        })
        //背包
        val btn_package = findViewById<Button>(R.id.btn_package)
        // The package entry opens nothing; each tap only shows a short toast.
        btn_package.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var toast = Toast.makeText(this@MainSceneActivity,"레벨 부족, 패키지 시스템 잠금 중 !",Toast.LENGTH_SHORT)
                toast.show()
            }
        })

    }
    /**
     * Calls finish() directly rather than super.onBackPressed().
     */
    override fun onBackPressed() {
        finish()
        // This must follow finish() immediately so that the closing animation is replaced by none.
        overridePendingTransition(0,0)
    }
}
