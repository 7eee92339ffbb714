/*
 * Draws a small label, rotated 45 degrees about its centre, that marks a multi card as new,
 * expired or in transfer. Each setter stores one flag and calls updateState, which picks the text
 * and visibility and refreshes the drawable state. onCreateDrawableState then adds one custom
 * state per set flag, so the background drawable can style each case.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

public class MultiCardIndicatorView extends TextView {

  /**
   * Custom drawable states, one per flag, merged in onCreateDrawableState.
   */
  private static final int[] expiredStateSet =
      new int[]{R.attr.multi_card_expired};

  private static final int[] newStateSet =
      new int[]{R.attr.multi_card_new};

  private static final int[] inTransferStateSet =
      new int[]{R.attr.multi_card_in_transfer};

  private boolean expired = false;

  private boolean fresh = false;

  private boolean inTransfer = false;


  public MultiCardIndicatorView(Context context) {
    super(context);
    initView();
  }

  public MultiCardIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public MultiCardIndicatorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * With no flag set the view is hidden with empty text. Texts are applied in the order new,
   * expired, in transfer, so the last one set wins: new and expired together show the expired
   * text, and in transfer overrides both.
   */
  private void updateState() {
    setText("");
    setVisibility(GONE);
    if (fresh || inTransfer || expired) {
      if (fresh) {
        setText(getContext().getText(R.string.mfk_new));
      }

      if (expired) {
        setText(getContext().getText(R.string.mfk_expired));
      }

      if (inTransfer) {
        // Display the text exclusively
        setText(getContext().getText(R.string.mfk_in_transfer));
      }
      setVisibility(VISIBLE);
    }
    this.refreshDrawableState();
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Reserves three extra slots, one for each custom state that may be merged below.
    int[] mergedState = super.onCreateDrawableState(extraSpace + 3);
    if (inTransfer) {
      mergeDrawableStates(mergedState, inTransferStateSet);
    }
    if (fresh) {
      mergeDrawableStates(mergedState, newStateSet);
    }
    if (expired) {
      mergeDrawableStates(mergedState, expiredStateSet);
    }
    return mergedState;
  }


  /**
   * Default look: the background drawable, centred white text, hidden until a flag is set, and 10
   * dp of top padding converted to pixels.
   */
  private void initView() {
    setBackgroundDrawable(getResources().getDrawable(
        R.drawable.multicard_indicator_view_bakcground)
    );
    setGravity(Gravity.CENTER_HORIZONTAL);
    setTextColor(getResources().getColor(R.color.white));
    setVisibility(GONE);
    setPadding(0, ViewHelpers.dipToPx(getContext(), 10f), 0, 0);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
  }

  public void setExpired(final boolean expired) {
    this.expired = expired;
    updateState();
  }

  public void setNew(final boolean fresh) {
    this.fresh = fresh;
    updateState();
  }

  public void setInTransfer(final boolean inTransfer) {
    this.inTransfer = inTransfer;
    updateState();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    // Rotates the canvas about the view centre before TextView draws, and restore undoes the
    // rotation once the text is drawn.
    canvas.rotate(45, getWidth() / 2f, getHeight() / 2f);
    super.onDraw(canvas);
    canvas.restore();
  }
}
