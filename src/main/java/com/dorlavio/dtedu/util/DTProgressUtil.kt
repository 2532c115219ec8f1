/*
 * Shows one modal, non-cancelable loading dialog with an optional message, and gives it a
 * 60-second timeout that shows a timeout toast and closes it. The dialog and the timeout task live
 * in shared object fields, so show() first calls dismiss() to close any earlier dialog and cancel
 * its timer before it builds a new one.
 */
package com.dorlavio.dtedu.util

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.dtedu.booksdk.R
import com.dorlavio.dtedu.opensourceframework.utilcode.util.ToastUtils

import java.util.Timer
import java.util.TimerTask

object DTProgressUtil {
    private var dialog: AlertDialog? = null
    var timerTask:TimerTask?=null
    var timer:Timer?=null
    @JvmStatic
    @JvmOverloads
    fun show(context: Context, msg: String? = null) {
        // Clears any earlier dialog and its pending timeout, so an old task cannot close the new
        // dialog.
        dismiss()
        val builder =
            AlertDialog.Builder(context, R.style.dtedudialogtransparent)
        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dt_layout_loading, null)
        builder.setView(dialogView)
            .setCancelable(false)
        dialog = builder.create()

        //设置提示文字
        if (!TextUtils.isEmpty(msg)) {
            (dialogView.findViewById<View>(R.id.tv_msg) as TextView).text = msg
        }
        dialog!!.apply {
            window!!.setBackgroundDrawable(null)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
        timer=Timer()
        timerTask?.cancel()

        timerTask= object : TimerTask() {
            override fun run() {
                ToastUtils.showLong("加载超时")
                dismiss()
            }
        }
        // Runs once, after 60 000 ms, on the Timer's background thread, unless dismiss() cancels
        // it first.
        timer!!.schedule(timerTask, 1000L*60)
    }

    @JvmStatic
    fun dismiss() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null
            }
        }
        if(timerTask!=null){
            timerTask!!.cancel()
        }
        if(timer!=null){
            timer!!.cancel()
        }

    }



}
