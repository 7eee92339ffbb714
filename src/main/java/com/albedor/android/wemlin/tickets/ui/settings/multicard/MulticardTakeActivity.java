/*
 * Lets the user enter a transfer code for a multiride card, either by typing it or by scanning a
 * QR code with the camera, and then downloads and stores the card. onResume opens the camera and
 * attaches a preview whose callback decodes frames, checks the code's last digit and fills the
 * code field. The transfer button runs the request on a background executor, and its callback
 * shows a success dialog that opens MainActivity. The fields scannedCode, failedAttempts,
 * focusFailures and autoFocusing hold the scan state between frames. stopCamera releases the
 * camera and is called from the cancel button and from onPause.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.DialogResultCallback;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.util.CheckDigit;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Activity that allows users to enter a transferred multiride card and downloads it from the
 * backend.
 */
public class MulticardTakeActivity extends BaseActivity {

  /**
   * Filled either by the user or by a successful scan, and read by the transfer button.
   */
  EditText codeEditText;
  private Button transferButton;
  private Button cancelButton;
  private ViewGroup surfaceContainer;
  private CameraPreview cameraPreview;
  Camera camera;

  static final String LOG_TAG = "TakeActivity";
  SoundPlayer scanFeedback;

  /**
   * While null, preview frames are decoded. Any non-null value, including the empty string set
   * after too many failures, stops decoding until the repeat view resets it.
   */
  String scannedCode = null;

  /**
   * Counts decoded codes that fail the check digit. A valid scan does not reset it; it goes back
   * to 0 only when the error view is shown.
   */
  int failedAttempts = 0;
  /**
   * Counts frames in which no QR code was found, and decides when to request autofocus.
   */
  int focusFailures = 0;
  boolean decoding = false;
  /**
   * True while an autofocus request is pending, so that only one request is made at a time.
   */
  boolean autoFocusing = false;

  View repeatScanView;
  View successScanView;
  View scanAreaView;
  View errorScanView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_multicard_settings_take);

    Window window = getWindow();
    window.setFormat(PixelFormat.TRANSLUCENT);

    scanFeedback = TicketsApplication.getInstance().getSoundPlayer();

    codeEditText = (EditText) findViewById(R.id.mfkTakeCodeEditText);
    transferButton = (Button) findViewById(R.id.mfkTransferButton);
    cancelButton = (Button) findViewById(R.id.mfkCancelTransferButton);

    // stopCamera clears cameraPreview, so the later onPause call returns early instead of
    // releasing the camera twice.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        stopCamera();
        finish();
      }
    });

    transferButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        final MulticardTakeActivity activity = MulticardTakeActivity.this;
        String text = activity.codeEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
          DialogUtils.showMessage(activity, null,
              activity.getString(R.string.please_enter_transfer_code));
        } else {

          final AlertDialog dialog =
              DialogUtils.showProgressDialog(activity, TicketsApplication.getInstance()
                  .getString(R.string.retrieving_ticket));

          final String finalText = text;
          TaskExecutor.getInstance()
              .submit(new Callable<PurchasesResponse>() {
                @Override
                public PurchasesResponse call() throws Exception {
                  // Runs on the executor thread. The returned purchases are stored before the
                  // result reaches the callback, so storage holds the card before the dialog
                  // appears.
                  PurchasesResponse response =
                      TicketsApplication.getInstance().getTicketService().takeTicket(finalText);
                  List<Purchase2> purchases = response.purchases;
                  TicketsApplication.getInstance().getPurchaseStorage()
                      .storePurchases(purchases);
                  return response;
                }
              }).addCallback(new DialogResultCallback<PurchasesResponse>(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  activity.finish();
                }
              }) {
                @Override
                public boolean handleServiceResult(PurchasesResponse result, boolean hadError) {
                    TicketsApplication.getInstance().ticketsDirty = false;

                    if (!hadError) {
                        // Each purchase adds its first ticket only if that ticket is a
                        // MultiCardTicket. The list is sorted by the tickets' natural order, and
                        // the first entry is shown in the dialog.
                        final List<Purchase2> purchases = result.purchases;
                        List<MultiCardTicket> multiCardTickets = new ArrayList<MultiCardTicket>();
                        if (purchases != null && purchases.size() > 0) {
                            for (Purchase2 p : purchases) {
                                PurchasedTicket ticket = p.getFirstTicket();
                                if (ticket instanceof MultiCardTicket) {
                                    multiCardTickets.add((MultiCardTicket) ticket);
                                }
                            }
                            Collections.sort(multiCardTickets);
                        }


                        // Without a card in the response, the message shows without one.
                        MultiCardTicket ticket = multiCardTickets.isEmpty() ? null : multiCardTickets.get(0);
                        View ticketArea = ticket == null ? null : MultiCardTicketAdapter.createView(null,
                                LayoutInflater.from(activity), ticket, false, true);
                        
                        
                        
                        String message = activity.getString(R.string.mfk_transfer_success_info);

                        //show message and require ok
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            // Finishes this screen and brings MainActivity to the top with
                            // "startMfkActivityNoOrder" set. It then dismisses the progress dialog
                            // captured from the click handler, not the dialogInterface parameter.
                            public void onClick(
                                DialogInterface dialogInterface,
                                int which) {
                                activity.finish();
                                Intent ayoutIntent = new Intent(activity, MainActivity.class);
                                ayoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ayoutIntent.putExtra("startMfkActivityNoOrder", true);
                                activity.startActivity(ayoutIntent);

                                dialog.dismiss();
                            }
                        };

                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        if (!TextUtils.isEmpty(null)) {
                            builder.setTitle(null);
                        }
                        if (!TextUtils.isEmpty(message)) {
                            builder.setMessage(message);
                        }
                        // Not cancelable, so the user can leave only through OK, which performs
                        // the navigation above.
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, onClickListener);
                        builder.setView(ticketArea);
                        AlertDialog successDialog = builder.create();

                        // Show message
                        try {
                            successDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            Log.e("MessageUtils", "Error showing message, screen already gone", e);
                        }


                    }

                    return false;
                }

                @Override
                public void onError(Throwable throwable) {
                  // Logs the failure, shows it to the user, and closes the progress dialog. The
                  // activity stays open, so the code can be corrected and sent again.
                  Log.e(LOG_TAG, "Error transferring multi ride card", throwable);
                  MulticardTakeActivity.this.showError(null,
                      "Error transferring multi ride card", throwable);
                  dialog.dismiss();
                }
              });
        }
      }
    });

    surfaceContainer = (ViewGroup) findViewById(R.id.mfkTakeSurfaceViewContainer);

    repeatScanView = findViewById(R.id.mfkSettingsTakeRepeatScan);
    successScanView = findViewById(R.id.mfkSettingsTakeSuccessScan);
    scanAreaView = findViewById(R.id.mfkSettingsTakeScanArea);
    errorScanView = findViewById(R.id.mfkSettingsTakeErrorScan);

    repeatScanView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Resetting scannedCode to null lets the preview callback decode frames again. The code
        // field and the scan views go back to their initial state.
        scannedCode = null;
        codeEditText.setText("");
        successScanView.setVisibility(View.GONE);
        repeatScanView.setVisibility(View.GONE);
        scanAreaView.setVisibility(View.VISIBLE);
        errorScanView.setVisibility(View.GONE);
      }
    });


    // AllCaps turns typed letters into upper case, so typed codes follow the same letter case as
    // scanned ones.
    codeEditText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
  }


  protected void onResume() {
    super.onResume();
    try {
      // Removes the preview left from an earlier resume, so the container never holds more than
      // one.
      surfaceContainer.removeAllViews();
      // Camera.open() opens the first back-facing camera. Any RuntimeException while opening or
      // setting it up is caught at the end, and the screen is then left without a preview.
      camera = Camera.open();
      
      final Camera.Parameters parameters = camera.getParameters();

      DisplayMetrics metrics = TicketsApplication.getInstance().getResources()
          .getDisplayMetrics();

      // The container is resized to the chosen preview size and centered, so the preview keeps the
      // camera's aspect ratio.
      Camera.Size size = CameraPreview.chooseSizeByWidth(metrics.widthPixels, parameters);
      
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height);
      params.gravity = Gravity.CENTER;
      surfaceContainer.setLayoutParams(params);
      
      final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
          if (decoding) 
            return;
          
          // The size is read from the camera for every frame and used to interpret the raw frame
          // bytes.
          final Camera.Size size = camera.getParameters().getPreviewSize();
          final int height = size.height;
          final int width = size.width;
          
          final byte[] data2 = data;
          
          if (scannedCode != null) {
            // we already scanned something 
            return;
          }
          
          // The luminance source covers the whole frame, from offset (0, 0) at full width and
          // height, with no horizontal flip. It reads only the luminance part of the preview data.
          final PlanarYUVLuminanceSource dataSource =
              new PlanarYUVLuminanceSource(data2, width, height, 0, 0, width, height, false);
          
          try {
            scannedCode = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(dataSource)))
                .getText();

            // verify the trailing check digit of the scanned code
            String code = scannedCode;
            boolean valid;
            // A code is valid only if the payload plus CheckDigit.computeCheckDigit(payload) rebuilds the
            // whole string. For "12345" the payload is "1234". Codes shorter than two characters
            // are always invalid.
            if (!TextUtils.isEmpty(code) && code.length() >= 2) {
              String payload = code.substring(0, code.length() - 1);
              valid = new StringBuilder(payload).append(CheckDigit.computeCheckDigit(payload)).toString()
                  .equals(code);
            } else {
              valid = false;
            }
            
            if (valid) {
              // ok: fill code
              codeEditText.setText(scannedCode);
              scanAreaView.setVisibility(View.INVISIBLE);
              successScanView.setVisibility(View.VISIBLE);
              scanFeedback.play(SoundPlayer.SoundEffect.SCAN_SUCCESS);
              repeatScanView.setVisibility(View.VISIBLE);
            } else {
              // Example: with MAX_FAILED_ATTEMPTS at 20, the error view appears on the 21st
              // invalid code. Setting scannedCode to "" then makes the callback return early on
              // later frames until the user taps repeat.
              failedAttempts++;
              scannedCode = null;

              if (MAX_FAILED_ATTEMPTS < failedAttempts) {
                // show error and let the user repeat the scan
                failedAttempts = 0;
                scannedCode = "";

                scanAreaView.setVisibility(View.GONE);
                codeEditText.setText("");
                repeatScanView.setVisibility(View.VISIBLE);
                errorScanView.setVisibility(View.VISIBLE);
              }
            }
            
          } catch (NotFoundException ex) {
            // this means we have to focus 
            if (AUTO_FOCUS_ON_ERROR_TRESHOLD < focusFailures
                && !autoFocusing) {
              autoFocusing = true;
              focusFailures = 0;
              Camera.Parameters focusParams = MulticardTakeActivity.this.camera.getParameters();
              String focusMode = focusParams.getFocusMode();
              // Autofocus is requested only in "auto" or "macro" mode. In any other mode no
              // request is made, and autoFocusing stays true until stopCamera clears it.
              if ("auto".equals(focusMode)
                  || "macro".equals(focusMode)) {
                try {
                  MulticardTakeActivity.this.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera)
                    {
                      // Cleared when focusing ends, so a later streak of NotFoundException can request focus
                      // again.
                      autoFocusing = false;
                    }
                  });
                } catch (RuntimeException rex) {
                  autoFocusing = false;
                  Log.e(LOG_TAG, "Error while auto focusing.", rex);
                }
              }
            } else {
              focusFailures++;
            }
          } catch (FormatException ex) {
            // unreadable code, wait for the next frame
          } catch (ChecksumException ex) {
            // unreadable code, wait for the next frame
          } finally {
            decoding = false;
          }
        }
      };
      
      // The preview gets the callback and the open camera. It starts delivering frames once it is
      // attached to the container.
      cameraPreview = new CameraPreview(MulticardTakeActivity.this, 
          camera, previewCallback);
        

      surfaceContainer.addView(cameraPreview);
    } catch (RuntimeException e) {
      Log.e(LOG_TAG, "Error starting camera", e);
    }
  }

  /**
   * take error/repeat
   */
  private static final int MAX_FAILED_ATTEMPTS = 20;
  /**
   * Number of frames without a QR code that is tolerated before autofocus is requested. The
   * request happens only after the counter exceeds this value.
   */
  private static final int AUTO_FOCUS_ON_ERROR_TRESHOLD = 30;
  
  /**
   * Stop the camera preview.
   */
  protected void onPause() {
    // The camera is released on every pause and opened again in onResume, so other apps can use it
    // while this screen is in the background.
    super.onPause();
    try {
      stopCamera();
    } catch (RuntimeException e) {
      Log.e(LOG_TAG, "Error stopping camera", e);
    }
  }

  private void stopCamera() {
    CameraPreview preview = cameraPreview;
    if (preview == null) {
      return;
    }
    // Autofocus is cancelled and the preview stopped before the callback is cleared and the camera
    // released. This way no frame or focus callback arrives for the released camera.
    preview.previewing = false;
    preview.camera.cancelAutoFocus();
    preview.camera.stopPreview();
    preview.camera.setPreviewCallback(null);
    preview.camera.release();
    camera = null;
    // The released camera is not used again, and focusing it ended.
    cameraPreview = null;
    autoFocusing = false;
  }
  
}
