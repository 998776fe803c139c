/*
 * A dialog with a title, a body and up to two buttons, built from the dialog_ok_cancel layout and
 * style through the nested Builder. Callers set the title, body text or a custom body view, button
 * labels with listeners, and cancelability on the Builder, then call create(), which inflates the
 * layout and applies every setting once. A button whose text is left null is hidden. A button with
 * text but no listener is shown but does nothing when clicked, and the button handlers never
 * dismiss the dialog themselves. Changes made to the Builder after create() do not reach the
 * returned dialog.
 */
package org.cocos2dx.javascript.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gm99.dzg.R;

public class DialogOkCancel extends Dialog {
	public DialogOkCancel(Context context, int theme) {
		super(context, theme);
	}

	public DialogOkCancel(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */

	public static class Builder {

		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private String content;
		/**
		 * This view is used only when content text is null, because text takes precedence.
		 */
		private View contentView;
		private String title;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Defaults to true, so the dialog can be cancelled, for example with the back key, unless
		 * setCancelAble(false) is called.
		 */
		private boolean cancelAble = true;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Create the custom dialog
		 */
		public DialogOkCancel create() {

			// instantiate the dialog with the custom Theme
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final DialogOkCancel dialog =
					new DialogOkCancel(context,
							R.style.dialog_ok_cancel);
			// The layout is inflated with a null root, so the layout params given when it is
			// attached replace its own root params.
			View layout = inflater.inflate(R.layout.dialog_ok_cancel, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView tv_title = layout.findViewById(R.id.tv_title);
			// The title is applied even when it is null, which leaves the title view empty.
			tv_title.setText(title);

			if (positiveButtonText != null) {
				Button btn_ok = layout.findViewById(R.id.btn_ok);
				btn_ok.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					// The listener receives the dialog and BUTTON_POSITIVE, so a single listener
					// can serve both buttons by checking which one was passed.
					btn_ok.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								positiveButtonClickListener
										.onClick(dialog,
												DialogInterface.BUTTON_POSITIVE);
							}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.btn_ok).setVisibility(
						View.GONE);
			}
			if (negativeButtonText != null) {
				Button btn_cancel = layout.findViewById(R.id.btn_cancel);
				btn_cancel.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					btn_cancel
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener
											.onClick(dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.btn_cancel).setVisibility(
						View.GONE);
			}
			// Text wins over a custom view. If both are set, contentView is ignored. Otherwise any
			// placeholder children of layout_content are removed before the custom view is added
			// to fill it.
			if (content != null) {
				TextView tv_content = layout.findViewById(R.id.tv_content);
				tv_content.setText(content);
			} else if (contentView != null) {
				LinearLayout layout_content = layout.findViewById(R.id.layout_content);
				layout_content.removeAllViews();
				layout_content.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}

			dialog.setContentView(layout);
			dialog.setCancelable(cancelAble);
			return dialog;

		}

		/**
		 * This setter returns void and cannot be chained, so it must be called on its own before
		 * create().
		 */
		public void setCancelAble(boolean cancelAble) {
			this.cancelAble = cancelAble;
		}

		public Builder setContent(int id) {
			// getText returns a CharSequence. The cast holds for plain string resources, so the id
			// must point to unstyled text.
			this.content = (String) context.getText(id);
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * A null listener still shows the button with its text. The button just has no click
		 * action.
		 */
		public Builder setNegativeButton(int id,
				final DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(id);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,
				final DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int id,
				final DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(id);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text,
				final DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setTitle(int id) {
			this.title = (String) context.getText(id);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
	}
}
