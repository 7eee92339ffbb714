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

import com.a.c.a.g;
import com.a.c.a.j;
import com.a.c.b.b.d;
import com.a.c.b.b.e;
import com.a.c.b.b.f;
import com.a.c.c_2;
import com.a.c.h;
import com.a.c.i;
import com.a.c.k;
import com.a.c.l;
import com.a.c.m;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.model.purchase.Ticket2;
import com.albedor.android.wemlin.tickets.service.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.DialogResultCallback;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.util.CheckDigit;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Activity that allows users to enter a transferred multiride card and downloads it from the
 * backend.
 */
public class MulticardTakeActivity extends BaseActivity {

  EditText codeEditText;
  private Button transferButton;
  private Button cancelButton;
  private ViewGroup surfaceContainer;
  private CameraPreview cameraPreview;
  Camera camera;

  static final String LOG_TAG = "TakeActivity";
  SoundPlayer scanFeedback;

  /**
   * null while scanning. It holds the accepted code on success, or "" after too many failed
   * checks.
   */
  String scannedCode = null;

  int failedAttempts = 0;
  int focusFailures = 0;
  /**
   * Gates onPreviewFrame. It is reset in the finally block after each frame.
   */
  boolean decoding = false;
  /**
   * Set while autofocus is pending, so no second request is made.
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

    scanFeedback = TicketsApplication.getInstance().getHomeController();

    codeEditText = (EditText) findViewById(R.id.mfkTakeCodeEditText);
    transferButton = (Button) findViewById(R.id.mfkTransferButton);
    cancelButton = (Button) findViewById(R.id.mfkCancelTransferButton);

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
        // An empty field only shows a hint, and no request is sent.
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
                  // Runs inside the submitted Callable. Purchases are stored in the ticket cache
                  // before the result callback sees the response.
                  PurchasesResponse response =
                      TicketsApplication.getInstance().getTicketService().takeTransferredCard(finalText);
                  List<Purchase2> purchases = response.purchases;
                  TicketsApplication.getInstance().getTicketCache()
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
                    // Cleared whether or not the request failed.
                    TicketsApplication.getInstance().ticketsDirty = false;

                    if (!hadError) {
                        final List<Purchase2> purchases = result.purchases;
                        TicketsApplication.getInstance().getFareStore();
                        List<MultiCardTicket> multiCardTickets = new ArrayList<MultiCardTicket>();
                        if (purchases != null && purchases.size() > 0) {
                            for (Purchase2 p : purchases) {
                                Ticket2 ticket = p.getFirstTicket();
                                // Purchases whose first ticket is not a MultiCardTicket are
                                // skipped.
                                if (ticket instanceof MultiCardTicket) {
                                    multiCardTickets.add((MultiCardTicket) ticket);
                                }
                            }
                            // Sorting makes get(0) the first ticket in MultiCardTicket's natural
                            // order.
                            Collections.sort(multiCardTickets);
                        }


                        MultiCardTicket ticket = multiCardTickets.get(0);
                        View ticketArea = MulticardViewFactory.createTicketView(null, LayoutInflater.from(activity), ticket,
                                false, true);
                        
                        
                        
                        String message = activity.getString(R.string.mfk_transfer_success_info);

                        //show message and require ok
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(
                                DialogInterface dialogInterface,
                                int which) {
                                activity.finish();
                                Intent ayoutIntent = new Intent(activity, MainActivity.class);
                                // CLEAR_TOP removes the activities above an existing MainActivity
                                // instead of stacking a new one.
                                ayoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ayoutIntent.putExtra("startMfkActivityNoOrder", true);
                                activity.startActivity(ayoutIntent);

                                // dialog here is the progress dialog captured from the click
                                // handler, not the success dialog.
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
                        // Not cancelable, so leaving the dialog always goes through OK, which
                        // finishes this activity.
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
                public void onFailure(Throwable throwable) {
                  Log.e(LOG_TAG, "Error transferring multi ride card", throwable);
                  activity.showError(null,
                      "Error transferring multi ride card", throwable);
                  // The progress dialog is dismissed after the error is shown.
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
        // Returning to null re-enables frame handling in onPreviewFrame.
        scannedCode = null;
        codeEditText.setText("");
        successScanView.setVisibility(View.GONE);
        repeatScanView.setVisibility(View.GONE);
        scanAreaView.setVisibility(View.VISIBLE);
        errorScanView.setVisibility(View.GONE);
      }
    });


    // Typed letters are converted to upper case.
    codeEditText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
  }


  protected void onResume() {
    super.onResume();
    try {
      // Drops the preview added by an earlier onResume. The camera is opened on each resume and
      // released in onPause.
      surfaceContainer.removeAllViews();
      // Throws RuntimeException if the camera cannot be opened. The catch below then leaves the
      // container empty.
      camera = Camera.open();
      
      final Camera.Parameters parameters = camera.getParameters();

      DisplayMetrics metrics = TicketsApplication.getInstance().getResources()
          .getDisplayMetrics();

      Camera.Size size = CameraPreview.chooseSizeByWidth(metrics.widthPixels, parameters);
      
      // The container takes the chosen preview size, centered.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height);
      params.gravity = Gravity.CENTER;
      surfaceContainer.setLayoutParams(params);
      
      final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
          // Frames arriving while decoding is true are dropped.
          if (decoding) 
            return;
          
          final Camera.Size size = camera.getParameters().getPreviewSize();
          final int height = size.height;
          final int width = size.width;
          
          final byte[] data2 = data;
          
          // A non-null scannedCode means a code was accepted or the error view is up. Frames are
          // ignored until the repeat view resets it to null.
          if (scannedCode != null) {
            // we already scanned something 
            return;
          }
          
          final i dataSource = new i(data2, width, height, width, height);
          
          try {
            final com.a.c.b.a_2 reader = new com.a.c.b.a_2();
            final c_2 bitMap = new c_2(new j(dataSource));

            // locate the finder patterns row by row
            final com.a.c.b.b.c_2 detector = new com.a.c.b.b.c_2(bitMap.a());
            detector.b = null;
            final e finder = new e(detector.a, detector.b);
            int maxRow = finder.a.b;
            int maxColumn = finder.a.a;
            // Rows are sampled sparsely at first, with a floor of 3. For example, a maxRow of 480
            // gives 1440 / 228 = 6, and 200 gives 2, which is raised to 3. The step drops to 2
            // once a sequence is accepted.
            int rowSkip = maxRow * 3 / 228;
            if (rowSkip < 3) {
              rowSkip = 3;
            }
            boolean done = false;
            int[] stateCount = new int[5];
            for (int row = rowSkip - 1; row < maxRow && !done; row += rowSkip) {
              stateCount[0] = 0;
              stateCount[1] = 0;
              stateCount[2] = 0;
              stateCount[3] = 0;
              stateCount[4] = 0;
              int currentState = 0;
              // Five alternating runs are counted. Even states count columns where finder.a.a is
              // true, and odd states count the others, so a sequence always starts on a true run.
              for (int column = 0; column < maxColumn; column++) {
                if (finder.a.a(column, row)) {
                  if ((currentState & 1) == 1) {
                    currentState++;
                  }
                  stateCount[currentState]++;
                } else if ((currentState & 1) == 0) {
                  if (currentState == 4) {
                    if (e.a(stateCount)) {
                      if (finder.a(stateCount, row, column)) {
                        rowSkip = 2;
                        if (finder.c) {
                          done = finder.a();
                        } else {
                          int skippedRows;
                          // Runs only until two entries with d of at least 2 exist; that sets
                          // finder.c and derives a row jump of (|dx| - |dy|) / 2 between them. For
                          // example, (100,50) and (300,60) give (200 - 10) / 2 = 95.
                          findRowSkip: {
                            if (finder.b.size() > 1) {
                              Iterator<d> iterator = finder.b.iterator();
                              m firstConfirmed = null;
                              while (iterator.hasNext()) {
                                d center = iterator.next();
                                if (center.d >= 2) {
                                  if (firstConfirmed == null) {
                                    firstConfirmed = center;
                                    continue;
                                  }
                                  finder.c = true;
                                  skippedRows = (int) (Math.abs(firstConfirmed.a - center.a)
                                      - Math.abs(firstConfirmed.b - center.b)) / 2;
                                  break findRowSkip;
                                }
                              }
                            }
                            skippedRows = 0;
                          }
                          // Jumps only if the gap exceeds the middle run. Setting column to
                          // maxColumn - 1 ends this row, and the loop then adds rowSkip. With
                          // skippedRows 95 and stateCount[2] of 7, row moves 86 + 2 = 88 rows.
                          if (skippedRows > stateCount[2]) {
                            row += skippedRows - stateCount[2] - 2;
                            column = maxColumn - 1;
                          }
                        }
                        // After an accepted sequence, counting restarts from state 0 so no run is
                        // reused.
                        currentState = 0;
                        stateCount[0] = 0;
                        stateCount[1] = 0;
                        stateCount[2] = 0;
                        stateCount[3] = 0;
                        stateCount[4] = 0;
                      } else {
                        // When the five runs are rejected, the window slides by two runs. The last
                        // three runs become the first three, and the current column opens run 3
                        // with a count of 1.
                        stateCount[0] = stateCount[2];
                        stateCount[1] = stateCount[3];
                        stateCount[2] = stateCount[4];
                        stateCount[3] = 1;
                        stateCount[4] = 0;
                        currentState = 3;
                      }
                    } else {
                      stateCount[0] = stateCount[2];
                      stateCount[1] = stateCount[3];
                      stateCount[2] = stateCount[4];
                      stateCount[3] = 1;
                      stateCount[4] = 0;
                      currentState = 3;
                    }
                  } else {
                    currentState++;
                    stateCount[currentState]++;
                  }
                } else {
                  stateCount[currentState]++;
                }
              }
              // Checks a sequence that reaches the right edge, which the column loop never closes.
              // maxColumn is passed as its end column.
              if (e.a(stateCount) && finder.a(stateCount, row, maxColumn)) {
                rowSkip = stateCount[0];
                if (finder.c) {
                  done = finder.a();
                }
              }
            }

            // keep the three patterns that fit together best
            int patternCount = finder.b.size();
            // With fewer than three entries this throws h. That is caught below and counted as a
            // focus failure.
            if (patternCount < 3) {
              throw h.a();
            }
            // Drops entries whose c is far from the mean. The limit is the larger of 20% of the
            // mean and the population deviation. For c values 4, 4, 4 and 8, the mean is 5 and the
            // deviation is sqrt(28 - 25) ≈ 1.73, so only the 8 (off by 3) is removed. Removal
            // stops as soon as three remain.
            if (patternCount > 3) {
              Iterator<d> iterator = finder.b.iterator();
              float totalModuleSize = 0.0F;
              float squares = 0.0F;
              while (iterator.hasNext()) {
                float moduleSize = iterator.next().c;
                totalModuleSize += moduleSize;
                squares = moduleSize * moduleSize + squares;
              }
              float average = totalModuleSize / patternCount;
              float deviation = (float) Math.sqrt(squares / patternCount - average * average);
              Collections.sort(finder.b, new e.b_2(average, (byte) 0));
              float limit = Math.max(0.2F * average, deviation);
              for (int index = 0; index < finder.b.size() && finder.b.size() > 3; index++) {
                if (Math.abs(finder.b.get(index).c - average) > limit) {
                  finder.b.remove(index);
                  // Steps back so the element shifted into this index is not skipped.
                  index--;
                }
              }
            }
            // If more than three still remain, the list is re-sorted around the new average and
            // only the first three are kept.
            if (finder.b.size() > 3) {
              Iterator<d> iterator = finder.b.iterator();
              float totalModuleSize = 0.0F;
              while (iterator.hasNext()) {
                totalModuleSize = iterator.next().c + totalModuleSize;
              }
              float average = totalModuleSize / finder.b.size();
              Collections.sort(finder.b, new e.a_2(average, (byte) 0));
              finder.b.subList(3, finder.b.size()).clear();
            }

            // order the patterns so that the corner one is in the middle
            d[] patterns = {finder.b.get(0), finder.b.get(1), finder.b.get(2)};
            float distance01 = m.a(patterns[0], patterns[1]);
            float distance12 = m.a(patterns[1], patterns[2]);
            float distance02 = m.a(patterns[0], patterns[2]);
            d first;
            d second;
            d corner;
            // The corner is the entry opposite the longest of the three distances.
            if (distance12 >= distance01 && distance12 >= distance02) {
              corner = patterns[0];
              second = patterns[1];
              first = patterns[2];
            } else if (distance02 >= distance12 && distance02 >= distance01) {
              corner = patterns[1];
              second = patterns[0];
              first = patterns[2];
            } else {
              corner = patterns[2];
              second = patterns[0];
              first = patterns[1];
            }
            float cornerX = corner.a;
            float cornerY = corner.b;
            float product = (first.a - cornerX) * (second.b - cornerY);
            float firstDeltaY = first.b - cornerY;
            // Sign of the cross product of (first - corner) and (second - corner). If it is not
            // negative, first and second swap, so the result always has the same orientation. For
            // corner (0,0), first (10,0) and second (0,10), the product is 100, so they swap.
            if (!(product - (second.a - cornerX) * firstDeltaY < 0.0F)) {
              d swap = first;
              first = second;
              second = swap;
            }
            // The order passed to f is first, corner, second.
            patterns[0] = first;
            patterns[1] = corner;
            patterns[2] = second;

            g detectorResult = detector.a(new f(patterns));
            com.a.c.a.e decoderResult = reader.a.a(detectorResult.a);
            m[] points = detectorResult.b;
            // Points 0 and 2 swap only when this condition holds and at least three points exist.
            if (decoderResult.e instanceof com.a.c.b.a.i && ((com.a.c.b.a.i) decoderResult.e).a
                && points != null && points.length >= 3) {
              m point = points[0];
              points[0] = points[2];
              points[2] = point;
            }
            k zxingResult = new k(decoderResult.b, decoderResult.a, points, com.a.c.a_2.QR_CODE);
            List byteSegments = decoderResult.c;
            if (byteSegments != null) {
              zxingResult.a(l.BYTE_SEGMENTS, byteSegments);
            }
            String errorCorrectionLevel = decoderResult.d;
            if (errorCorrectionLevel != null) {
              zxingResult.a(l.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
            }
            if (decoderResult.f >= 0 && decoderResult.g >= 0) {
              zxingResult.a(l.STRUCTURED_APPEND_SEQUENCE, decoderResult.g);
              zxingResult.a(l.STRUCTURED_APPEND_PARITY, decoderResult.f);
            }
            
            scannedCode = zxingResult.a;

            // verify the trailing check digit of the scanned code
            String code = scannedCode;
            boolean valid;
            // A code is valid only if the payload plus CheckDigit.calculate(payload) rebuilds the
            // whole string. For "12345" the payload is "1234". Codes shorter than two characters
            // are always invalid.
            if (!TextUtils.isEmpty(code) && code.length() >= 2) {
              String payload = code.substring(0, code.length() - 1);
              valid = new StringBuilder(payload).append(CheckDigit.calculate(payload)).toString()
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
              // Counts frames that decoded but failed the check digit. Frames with nothing found
              // count as focus failures instead.
              failedAttempts++;
              scannedCode = null;

              // Strict comparison, so the error shows on the 21st failed check. Setting
              // scannedCode to "" stops frame handling until the repeat view resets it to null.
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
            
          } catch (h ex) {
            // this means we have to focus 
            if (AUTO_FOCUS_ON_ERROR_TRESHOLD < focusFailures
                && !autoFocusing) {
              autoFocusing = true;
              focusFailures = 0;
              Camera.Parameters focusParams = MulticardTakeActivity.this.camera.getParameters();
              String focusMode = focusParams.getFocusMode();
              if ("auto".equals(focusMode)
                  || "macro".equals(focusMode)) {
                try {
                  MulticardTakeActivity.this.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera)
                    {
                      // Cleared when focusing ends, so a later streak of h can request focus
                      // again.
                      autoFocusing = false;
                    }
                  });
                } catch (RuntimeException rex) {
                  Log.e(LOG_TAG, "Error while auto focusing.", rex);
                }
              }
            } else {
              focusFailures++;
            }
          } catch (com.a.c.f ex) {
            // unreadable code, wait for the next frame
          } catch (com.a.c.d ex) {
            // unreadable code, wait for the next frame
          } finally {
            // Runs on every path, including the thrown ones.
            decoding = false;
          }
        }
      };
      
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
   * Compared with a strict greater-than in onPreviewFrame.
   */
  private static final int AUTO_FOCUS_ON_ERROR_TRESHOLD = 30;
  
  /**
   * Stop the camera preview.
   */
  protected void onPause() {
    super.onPause();
    // Exceptions from stopping are logged so onPause still completes.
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
    // Order matters. Callbacks and preview stop before release, and release frees the camera for
    // the Camera.open in the next onResume.
    preview.previewing = false;
    preview.camera.cancelAutoFocus();
    preview.camera.stopPreview();
    preview.camera.setPreviewCallback(null);
    preview.camera.release();
    camera = null;
  }
  
}
