/*
 * Asks the user, through a yes/no dialog, whether to keep loading a WebView page whose SSL
 * certificate failed validation: yes calls proceed on the handler, while no, the back key or an
 * outside tap call cancel. Build it with both arguments, then call show.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public class SslAlertDialog {
	private SslErrorHandler handler = null;
	private AlertDialog dialog = null;
	
	public SslAlertDialog(SslErrorHandler handler , Activity act) {
		// With either argument null the dialog is never built, so show must not be called on that
		// instance.
		if(handler == null || act == null){
			return;
		}
		this.handler = handler;
		AlertDialog.Builder b = new AlertDialog.Builder(act);
		b.setMessage("ssl証明書が正しくありません。ページを開きますか？");
		b.setPositiveButton("yes", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog , int which){
				SslAlertDialog.this.handler.proceed();
				return;
			};
		});
		b.setNegativeButton("no", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog , int which){
				SslAlertDialog.this.handler.cancel();
				return;
			};
		});
		// The back key or a tap outside the dialog cancels the load, as "no" does.
		b.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				SslAlertDialog.this.handler.cancel();
			};
		});
		dialog = b.create();
	}
	
	public void show(){
		dialog.show();
	}
}
