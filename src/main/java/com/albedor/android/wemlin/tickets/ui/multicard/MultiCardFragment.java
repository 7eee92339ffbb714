/*
 * Shows one multi-ride card and activates its next ride by running a slide animation and a
 * background activation request side by side. onClick shows a sync dialog when tickets are dirty;
 * otherwise it shows a password dialog or calls activateRide directly. activateRide slides the
 * card so the next unused ride lines up with the parent's anchor and submits RefreshCallable. The
 * end of the first slide and ActivateCallback's runnable meet through activationDone, and
 * whichever comes second calls onActivationResult, which rebinds the ride on success and slides
 * the card back. The end of that return slide, flagged by animationEnded, restores the button and
 * paging.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.service.validity.TicketValidityFilter;
import com.albedor.android.wemlin.tickets.ui.base.NavigationActivity;
import com.albedor.android.wemlin.tickets.ui.buy.SpecialButton;
import com.albedor.android.wemlin.tickets.ui.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketViewService;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.view.FrontRearTicketView;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

import java.util.Date;

public final class MultiCardFragment extends Fragment implements View.OnClickListener, Animator.AnimatorListener {

  /**
   * Holds one child view per ride, in ride order; activateRide picks the child at index totalRides
   * - remainingRides.
   */
  private ViewGroup ridesHolder;

  /**
   * Ride view being activated; set by activateRide and rebound by onActivationResult on success.
   */
  private View currentRideView;

  /**
   * Replaced by RefreshCallable on a worker thread with the card returned by the server, or with
   * null when the returned purchases hold none with this card's order id.
   */
  MultiCardTicket multiCard;

  /**
   * Status computed in onCreate; refreshValidity compares a freshly computed status against it.
   */
  private TicketStatus validity;

  private MultiCardIndicatorView indicatorView;

  private SpecialButton activateButton;

  /**
   * Read by PlayStampSoundRunnable to play the stamp sound.
   */
  SoundPlayer soundPlayer;

  /**
   * Vertical distance the card slides in activateRide; onActivationResult slides it back by the
   * negated value.
   */
  private int scrollOffset = 0;

  /**
   * True while the return slide runs, so that onAnimationEnd restores the button instead of
   * reporting a result; it is reset to false when that slide ends.
   */
  boolean animationEnded = false;

  /**
   * Handshake flag: the first of the animation end and the activation result sets it, and the
   * second sees it and calls onActivationResult. animateCard clears it before each slide.
   */
  boolean activationDone = false;

  /**
   * Result stored by the runnables so that onAnimationEnd can pass it along when the animation
   * ends last.
   */
  boolean activationSucceeded = false;

  /**
   * Set by MultiCardPagerAdapter and may be null, so each use is checked first.
   */
  MultiCardListener callback;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The key must match the "MultiCard" key written by newInstance.
    multiCard = (MultiCardTicket) getArguments().get("MultiCard");
    soundPlayer = TicketsApplication.getInstance().getSoundPlayer();
    // Called only for its side effect, the result is not used

    validity = TicketValidityFilter.getValidity(new Date(), multiCard);
  }

  /**
   * Wraps the card view built by TicketViewService in a non-flipping FrontRearTicketView, finds
   * the ride holder, indicator and activate button inside it, and adds it to the inflated layout.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_multicard, container, false);

    final TicketViewService ticketViewService = TicketsApplication.getInstance().getTicketViewService();
    final MultiCardTicket ticket = this.multiCard;
    FrontRearTicketView view = new FrontRearTicketView(inflater.getContext(),
        ticketViewService.buildMultiCardView(inflater, ticket, true),
        null);

    view.setCanFlip(false);

    ridesHolder = (ViewGroup) view.findViewById(R.id.ridesHolder);
    indicatorView = (MultiCardIndicatorView) view.findViewById(R.id.multicard_indicator);
    activateButton = (SpecialButton) view.findViewById(R.id.activateRide);
    activateButton.setOnClickListener(this);
    updateActivateButton();

    v.addView(view);

    // Tapping the card opens drawer item 1 with this ticket pending, but only for a card with at
    // least one used ride whose validTo still lies ahead, and only inside MainActivity.
    view.setAdditionalOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            if (multiCard.getUsedRides().size() > 0 && multiCard.getValidTo().after(new Date())) {
              final Activity activity = getActivity();
              if (activity != null && (activity instanceof MainActivity)) {
                ((MainActivity) activity).pendingTicketId = multiCard.ticketCode;
                ((NavigationActivity) activity).onNavigationDrawerItemSelected(1);
              }
            }
          }
        });
    return v;
  }

  /**
   * Resets the button to its idle label and disabled state, then enables it only when the
   * conditions below hold.
   */
  private void updateActivateButton() {
    // Also covers calls from onAnimationEnd that arrive after the fragment has left its activity.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    activateButton.setText(getString(R.string.activate_ticket));
    activateButton.setLoading(false);
    activateButton.setEnabled(false);
    // Enabled only when rides remain, the station cache is loaded (RefreshCallable reads its
    // stationId), there is no transfer code and multiCardValidTo has not passed.
    if (multiCard.getRemainingRides() > 0 && TicketsApplication.getInstance().stationCache != null
        && !multiCard.hasTransferCode() && !multiCard.multiCardValidTo.before(new Date())) {
      activateButton.setEnabled(true);
    }
    // With no rides left but validTo still ahead, the button is hidden; nothing in this fragment
    // makes it visible again.
    if (multiCard.getRemainingRides() <= 0 && multiCard.getValidTo().after(new Date())) {
      activateButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Slides the target by heightDiff pixels with this fragment as listener; for example 260 moves
   * the card 260 px down and the later call with -260 moves it back.
   */
  private void animateCard(View animTarget, int heightDiff) {
    activationDone = false;
    if (animTarget != null) {
      ViewPropertyAnimator.animate(animTarget).translationYBy(heightDiff).setListener(this);
    }
  }

  /**
   * Refreshes the button and indicator from the current card on each resume: new when no ride is
   * used, in transfer when a transfer code exists, expired when multiCardValidTo has passed.
   */
  @Override
  public void onResume() {
    super.onResume();
    final int[] viewPos = new int[2];
    getView().getLocationOnScreen(viewPos);
    updateActivateButton();
    indicatorView.setNew(multiCard.getRemainingRides() == multiCard.totalRides);
    indicatorView.setInTransfer(multiCard.hasTransferCode());
    indicatorView.setExpired(multiCard.multiCardValidTo.before(new Date()));
  }

  /**
   * Handles the activate button. When ticketsDirty is set, a non-cancelable dialog offers to open
   * drawer item 2 with this ticket pending instead of activating; otherwise a stored password is
   * confirmed first through PasswordConfirmListener, or the ride is activated at once.
   */
  @Override
  public void onClick(View v) {
    if (!TicketsApplication.getInstance().ticketsDirty) {
      if (TicketsApplication.getInstance().getPaymentMethodStorage().hasPassword()) {
        DialogUtils.showPasswordDialog(getActivity(), new PasswordConfirmListener(this),
            new CancelListener(this), new RetryListener(this));
      } else {
        activateRide();
      }
    } else {
      final Activity activity = getActivity();
      // The dialog is shown only to an activity that is attached and not finishing.
      if (activity != null && !activity.isFinishing()) {
        AlertDialog dialog = DialogUtils.createAlertDialog(
            activity,
            R.string.sync_failed_title,
            R.string.sync_failed_message,
            R.string.sync_failed_button,
            -1,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                if (activity instanceof MainActivity) {
                  ((MainActivity) activity).pendingTicketId = multiCard.ticketCode;
                  ((NavigationActivity) activity).onNavigationDrawerItemSelected(2);
                }
              }
            },
            null);
        dialog.setCancelable(false);
        dialog.show();
      }
    }
  }

  /**
   * Starts activating the next ride of the multi card.
   */
  final void activateRide() {
    activateButton.setEnabled(false);
    activateButton.setLoading(true);
    activateButton.setText(R.string.please_wait);
    indicatorView.setNew(false);
    if (callback != null) {
      callback.disablePaging();
    }
    // With no rides left nothing is animated or submitted, so the button keeps its disabled
    // loading state and paging stays off.
    if (multiCard.getRemainingRides() > 0) {
      // Get the view of current ride
      currentRideView = ridesHolder.getChildAt(multiCard.totalRides - multiCard.getRemainingRides());
      // Get the parent's view that the card has to align to
      final View anchorView = ((MultiCardFragment2) getParentFragment()).anchorView;

      // Get screen positions for both views
      final int[] anchorLocationOnScreen =  new int[2];
      final int[] currentRideViewLocationOnScreen = new int[2];
      // The parent must be a MultiCardFragment2, whose anchorView is read above; any other parent
      // fails the cast.
      currentRideView.getLocationOnScreen(currentRideViewLocationOnScreen);

      anchorView.getLocationOnScreen(anchorLocationOnScreen);

      // Calc the difference to slide the view
      int y1 = anchorLocationOnScreen[1] + anchorView.getHeight();
      int y2 = currentRideViewLocationOnScreen[1] + currentRideView.getHeight();
      // Aligns the bottom of the ride with the anchor's bottom: an anchor bottom at 900 and a ride
      // bottom at 640 give 260, so the card slides 260 px down. With 10 rides and 7 left, child 3
      // is the ride used.
      scrollOffset = y1 - y2;
      animateCard(getView(), scrollOffset);
      // Submitted right after the slide starts, so both run at once; activationDone decides which
      // one finishes the step.
      TaskExecutor.getInstance().submit(new RefreshCallable(this)).addCallback(new ActivateCallback(this, getActivity()));
    }
  }

  /**
   * Stores the card under "MultiCard", the key onCreate reads, and the flag under "AEnabled".
   */
  public static MultiCardFragment newInstance(MultiCardTicket multiCard, boolean activateButtonEnabled) {
    Bundle args = new Bundle();
    MultiCardFragment multiCardFragment = new MultiCardFragment();
    args.putSerializable("MultiCard", multiCard);
    args.putSerializable("AEnabled", activateButtonEnabled);
    multiCardFragment.setArguments(args);
    return multiCardFragment;
  }

  @Override
  public void onAnimationStart(Animator animator) {

  }

  @Override
  public void onAnimationEnd(Animator animator) {
    // After sliding back, restore the button; otherwise report the result once activation is done
    if (animationEnded) {
      updateActivateButton();
      if (callback != null) {
        callback.enablePaging();
      }
      animationEnded = false;
    } else {
      if (activationDone) {
        // Set before onActivationResult starts the return slide, so the end of that slide takes
        // the branch above.
        animationEnded = true;
        onActivationResult(activationSucceeded);
      } else { // Activate is not done, flag the end
      	activationDone = true;
      }
    }
  }

  /**
   * Called second in the handshake, from onAnimationEnd or a result runnable. On success it
   * rebinds the activated ride view from the refreshed card's first ride; in both cases it slides
   * the card back by the offset used in activateRide.
   */
  void onActivationResult(boolean success) {
    if (success) {
      final TicketViewService ticketViewService = TicketsApplication.getInstance().getTicketViewService();
      final PurchasedTicket firstRide = multiCard.getFirstRide();
      // Throws NullPointerException when the refreshed card has no first ride.
      Preconditions.checkNotNull(firstRide);
      ticketViewService.bindRideView(
          currentRideView,
          (TextView) currentRideView.findViewById(R.id.muticard_ride_index),
          (TextView) currentRideView.findViewById(R.id.muticard_ride_left_text),
          (TextView) currentRideView.findViewById(R.id.muticard_ride_right_text),
          firstRide);
    }
    // Set the view back
    animateCard(getView(), -scrollOffset);
  }

  @Override
  public void onAnimationCancel(Animator animator) {

  }

  @Override
  public void onAnimationRepeat(Animator animator) {

  }

  /**
   * Rebuilds the ride views when the card's validity has changed for the current time.
   */
  public final void refreshValidity() {
    // Does nothing until onCreate has set the card and onCreateView has built the ride views.
    if (multiCard != null && ridesHolder != null) {
      final TicketStatus newValidity = TicketValidityFilter.getValidity(new Date(), multiCard);
      // Compared with !=, so the rides are rebuilt only when the status differs from the one
      // stored in onCreate.
      if (validity != newValidity) {
        final TicketViewService ticketViewService = TicketsApplication.getInstance().getTicketViewService();
        ticketViewService.updateUsedRides(multiCard, ridesHolder);
      }
    }
  }
}
