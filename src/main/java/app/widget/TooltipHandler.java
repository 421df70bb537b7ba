/*
 * Shows a view's tooltip below API 26, where views have none of their own: a long click shows it
 * at once, hovering shows it after the long-press delay, and leaving the view hides it. At most one
 * handler waits to show (pendingHandler) and one shows (activeHandler).
 */
package app.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class TooltipHandler implements View.OnLongClickListener, View.OnHoverListener {
  public static TooltipHandler pendingHandler;
  public static TooltipHandler activeHandler;

  public final View anchor;
  private final CharSequence text;
  private final Runnable showRunnable = this::show;
  private PopupWindow popup;

  public TooltipHandler(View anchor, CharSequence text) {
    this.anchor = anchor;
    this.text = text;
    anchor.setOnLongClickListener(this);
    anchor.setOnHoverListener(this);
  }

  public static void setPendingHandler(TooltipHandler handler) {
    if (pendingHandler != null) {
      pendingHandler.anchor.removeCallbacks(pendingHandler.showRunnable);
    }
    pendingHandler = handler;
    if (handler != null) {
      handler.anchor.postDelayed(handler.showRunnable, ViewConfiguration.getLongPressTimeout());
    }
  }

  private void show() {
    if (pendingHandler == this) {
      setPendingHandler(null);
    }
    if (activeHandler != null) {
      activeHandler.hide();
    }
    TextView textView = new TextView(anchor.getContext());
    textView.setText(text);
    popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.showAsDropDown(anchor);
    activeHandler = this;
  }

  public void hide() {
    if (activeHandler == this) {
      activeHandler = null;
      popup.dismiss();
      popup = null;
    }
    if (pendingHandler == this) {
      setPendingHandler(null);
    }
  }

  @Override
  public boolean onLongClick(View view) {
    show();
    return true;
  }

  @Override
  public boolean onHover(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
      hide();
    } else if (activeHandler != this && pendingHandler != this) {
      setPendingHandler(this);
    }
    return false;
  }
}
