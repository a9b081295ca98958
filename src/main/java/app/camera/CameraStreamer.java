/*
 * Drives a camera2 capture pipeline that feeds an encoder surface, with an optional preview
 * surface that can be attached or swapped after the session starts. openCamera and createSession
 * suspend until their state callbacks resume them, and all camera work runs on one dedicated
 * HandlerThread: its handler, callback executor and coroutine dispatcher share the same looper.
 * Every capture request is built from scratch by createRequestBuilder, out of the CameraConfig and
 * a volatile ControlState snapshot; this covers session parameters, autofocus triggers and the
 * repeating request. A control change therefore takes effect only when updateRepeatingRequest runs
 * again. closeCamera tears down the session and device and resets the preview bookkeeping that
 * createSession and attachPreviewSurface rely on.
 */
package app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.DynamicRangeProfiles;
import app.stream2.FrameSink;
import kotlin.collections.CollectionsKt;
import androidx.core.content.ContextCompat;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.android.HandlerDispatcher;
import kotlinx.coroutines.android.HandlerDispatcherKt;
import androidx.core.os.ExecutorCompat;
import java.util.concurrent.Executor;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.math.MathKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;
import kotlinx.coroutines.SupervisorKt;
import app.stream.StreamTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CameraStreamer {

   public final Context context;
   public final FrameSink sink;
   /**
    * Invoked on each request build that has a focus point; only the low two bits of its integer
    * result are used, as a quarter-turn count that rotates the point into sensor orientation.
    */
   public final Function0 profileSource;
   public final CameraManager cameraManager;

   public final HandlerThread cameraThread;
   public final Handler handler;
   public final HandlerDispatcher executor;
   /**
    * SupervisorJob keeps one failed child coroutine from cancelling the others; children run on
    * the camera thread through executor.
    */
   public final CoroutineScope scope;

   public int resultCount;
   public CameraConfig config;

   public CameraDevice cameraDevice;
   public CameraCaptureSession captureSession;
   /**
    * createSession requires this; when non-null it is added as a target to every request built.
    */
   public Surface encoderSurface;
   public Surface previewSurface;

   /**
    * Deferred preview output of the current session, or null when the session was built without
    * preview; attachPreviewSurface adds surfaces to it.
    */
   public OutputConfiguration previewConfiguration;
   /**
    * True once a surface has been finalized into previewConfiguration; any later attach must then
    * go through surface sharing.
    */
   public boolean previewAttached;
   /**
    * Set only when previewConfiguration was created with sharing enabled on API 28+, which is what
    * allows the preview surface to be swapped later.
    */
   public boolean surfaceSharingEnabled;
   /**
    * Surface that request builders target; unlike previewSurface it is cleared after a failed
    * attach, so requests stop naming a surface the session did not accept.
    */
   public Surface attachedSurface;

   /**
    * Passed as the AE target range on every request; defaults to a fixed 30 fps.
    */
   public Range fpsRange;
   /**
    * Gates the request refreshes in attachPreviewSurface; closeCamera clears it before closing
    * anything.
    */
   public boolean streaming;

   /**
    * Last measured ISO and exposure, read only as fallbacks for manual exposure when ControlState
    * leaves them null.
    */
   public volatile Measured measured;
   /**
    * Current sensor gains, used by the manual white-balance fallback to scale relative to what is
    * already applied.
    */
   public volatile RggbChannelVector colorGains;
   /**
    * Applied as the color-correction transform in manual white balance; IDENTITY_TRANSFORM is used
    * while this is null.
    */
   public volatile ColorSpaceTransform colorTransform;
   public final Mutex sessionLock;

   /**
    * Read once per request build, so a newly assigned snapshot affects only requests built
    * afterwards, not the running one.
    */
   public volatile ControlState controlState;

   /**
    * Fallback color-correction transform for manual white balance when colorTransform has not been
    * set.
    */
   public static final ColorSpaceTransform IDENTITY_TRANSFORM = new ColorSpaceTransform(new int[]{1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1});

   // Ejecutor y callback estables (no se recrean por sesión).
   public final Executor callbackExecutor;
   /**
    * Passed to every repeating request, so the same listener keeps receiving results across
    * request updates.
    */
   public final CaptureResultCallback captureCallback;

   /**
    * The thread is started before the Handler is built, because its looper exists only after
    * start(); the handler, callback executor and coroutine dispatcher then all post to that
    * looper.
    */
   public CameraStreamer(Context context, FrameSink sink, Function0 profileSource) {
      this.context = context;
      this.sink = sink;
      this.profileSource = profileSource;
      HandlerThread thread = new HandlerThread("pcam-camera");
      thread.start();
      this.cameraThread = thread;
      this.handler = new Handler(this.cameraThread.getLooper());
      this.callbackExecutor = ExecutorCompat.create(this.handler);
      this.executor = HandlerDispatcherKt.from(this.handler, "pcam-camera");
      this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(this.executor));
      this.sessionLock = MutexKt.Mutex(false);
      this.cameraManager = context.getSystemService(CameraManager.class);
      this.fpsRange = new Range<>(30, 30);
      this.controlState = new ControlState(0.0, null, false, 16383);
      this.captureCallback = new CaptureResultCallback(this);
   }

   /**
    * Adds or swaps the preview in a running session without recreating it. Does nothing without a
    * session or a deferred preview output, or when the surface is invalid. The first surface is
    * finalized into the deferred output; later ones need surface sharing on API 28+, otherwise the
    * call logs and keeps the old preview. On any exception attachedSurface is cleared and the
    * request is rebuilt without preview, so encoding continues.
    */
   public static final void attachPreviewSurface(CameraStreamer streamer, Surface surface) {
      CameraCaptureSession session = streamer.captureSession;
      if (session != null) {
         OutputConfiguration configuration = streamer.previewConfiguration;
         if (configuration != null) {
            if (!surface.isValid()) {
               return;
            }
            // Surface already targeted: nothing to reconfigure, only the repeating request is
            // rebuilt from current state.
            if (Intrinsics.areEqual(streamer.attachedSurface, surface)) {
               if (streamer.streaming) {
                  streamer.updateRepeatingRequest();
               }
               return;
            }
            try {
               if (!streamer.previewAttached) {
                  configuration.addSurface(surface);
                  // A deferred output created from only a size and the SurfaceHolder class must be
                  // finalized once a real surface exists, before requests may target it.
                  session.finalizeOutputConfigurations(CollectionsKt.listOf(configuration));
                  streamer.previewAttached = true;
               } else if (Build.VERSION.SDK_INT < 28 || !streamer.surfaceSharingEnabled) {
                  Log.i("CameraStreamer", "preview cannot be re-attached to this session; streaming continues without preview");
                  return;
               } else {
                  Surface current = streamer.previewSurface;
                  // The old surface is removed before the new one is added so the shared output
                  // holds one preview; updateOutputConfiguration applies this to the live session.
                  if (!Intrinsics.areEqual(current, surface)) {
                     if (current != null) {
                        configuration.removeSurface(current);
                     }
                     configuration.addSurface(surface);
                     session.updateOutputConfiguration(configuration);
                  }
               }
               // Both fields are set only after the session accepted the surface, so the rebuilt
               // request targets it.
               streamer.previewSurface = surface;
               streamer.attachedSurface = surface;
               if (streamer.streaming) {
                  streamer.updateRepeatingRequest();
               }
            } catch (Exception e) {
               Log.w("CameraStreamer", "preview attach failed; streaming continues without preview", e);
               // Clearing attachedSurface drops the preview from the next request built, while
               // previewSurface and previewAttached keep describing the output configuration.
               streamer.attachedSurface = null;
               if (streamer.streaming) {
                  try {
                     streamer.updateRepeatingRequest();
                  } catch (Throwable error) {
                     // A failure rebuilding the request is wrapped and discarded, so the error
                     // path itself never throws.
                     ResultKt.createFailure(error);
                  }
               }
            }
         }
      }
   }

   /**
    * Marks streaming stopped first, then closes the session before the device. Each close is
    * guarded separately, so a failed session close still lets the device close. All session and
    * preview fields are reset so a later createSession starts clean.
    */
   public static final void closeCamera(CameraStreamer streamer) {
      streamer.streaming = false;
      try {
         CameraCaptureSession session = streamer.captureSession;
         if (session != null) {
            session.close();
         }
      } catch (Exception e) {
         Log.w("CameraStreamer", "session close", e);
      }
      streamer.captureSession = null;
      streamer.previewConfiguration = null;
      streamer.previewAttached = false;
      streamer.surfaceSharingEnabled = false;
      streamer.previewSurface = null;
      streamer.attachedSurface = null;
      try {
         CameraDevice device = streamer.cameraDevice;
         if (device != null) {
            device.close();
         }
      } catch (Exception e) {
         Log.w("CameraStreamer", "device close", e);
      }
      streamer.cameraDevice = null;
   }

   /**
    * Suspends until SessionStateCallback resumes the continuation, or resumes it here with a
    * CameraException when creation throws synchronously. Throws at once without a config or
    * encoder surface. The encoder output is always present; the preview output is added only when
    * requested and a preview size is configured, and it is created deferred so
    * attachPreviewSurface can supply the surface later.
    */
   public static final Object createSession(CameraStreamer streamer, CameraDevice device, boolean withPreview, Continuation continuation) throws CameraException {
      CameraConfig config = streamer.config;
      if (config == null) {
         throw new CameraException("unsupported_mode", "sin configuraci\u00f3n");
      }
      Surface encoder = streamer.encoderSurface;
      if (encoder == null) {
         throw new CameraException("encoder_failed", "sin superficie del codificador");
      }
      // Preview bookkeeping from any earlier session is reset first, since attachPreviewSurface
      // reads it to choose between finalizing and sharing.
      streamer.previewAttached = false;
      streamer.surfaceSharingEnabled = false;
      streamer.previewSurface = null;
      streamer.attachedSurface = null;
      boolean hdr = config.hdr;
      OutputConfiguration previewOutput = null;
      if (withPreview) {
         Size previewSize = config.previewSize;
         if (previewSize != null) {
            OutputConfiguration configuration = new OutputConfiguration(previewSize, SurfaceHolder.class);
            if (Build.VERSION.SDK_INT >= 28) {
               configuration.enableSurfaceSharing();
               streamer.surfaceSharingEnabled = true;
            }
            // HLG10 is set only on API 33+, where setDynamicRangeProfile exists; below that the
            // hdr flag leaves outputs unchanged.
            if (hdr) {
                if (Build.VERSION.SDK_INT >= 33) {
                    configuration.setDynamicRangeProfile(DynamicRangeProfiles.HLG10);
                }
            }
            previewOutput = configuration;
         }
      }
      streamer.previewConfiguration = previewOutput;
      OutputConfiguration encoderOutput = new OutputConfiguration(encoder);
      if (Build.VERSION.SDK_INT >= 33) {
         encoderOutput.setStreamUseCase(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD);
      }
      if (hdr) {
         if (Build.VERSION.SDK_INT >= 33) {
            encoderOutput.setDynamicRangeProfile(DynamicRangeProfiles.HLG10);
         }
      }
      // listOfNotNull drops a null previewConfiguration, leaving only the encoder output.
      List outputs = CollectionsKt.listOfNotNull(new OutputConfiguration[]{encoderOutput, streamer.previewConfiguration});
      // Mode 1 makes the continuation cancellable; it must be resumed exactly once, either here on
      // a synchronous error or by the callback.
      CancellableContinuationImpl result = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
      result.initCancellability();
      SessionStateCallback callback = new SessionStateCallback(result, config);
      try {
         int sdk = Build.VERSION.SDK_INT;
         if (sdk >= 28) {
            // 0 and 1 are the regular and high-speed session types of SessionConfiguration.
            int sessionType = !config.highSpeed ? 0 : 1;
            SessionConfiguration sessionConfiguration = new SessionConfiguration(sessionType, outputs, streamer.callbackExecutor, callback);
            try {
               // Session parameters come from the same builder as streaming requests;
               // attachedSurface was cleared above, so they target the encoder only. A failure
               // here is wrapped and discarded, and the session is still created without
               // parameters.
               sessionConfiguration.setSessionParameters(streamer.createRequestBuilder(device).build());
            } catch (Throwable error) {
               ResultKt.createFailure(error);
            }
            device.createCaptureSession(sessionConfiguration);
         } else {
            // Before API 28 there is no SessionConfiguration, so the handler-based creation
            // methods are used.
            createSessionLegacy(streamer, device, config, encoder, outputs, callback);
         }
      } catch (CameraAccessException e) {
         // Synchronous failures map to CameraException codes: access errors and a closed device to
         // camera_busy, rejected outputs to unsupported_mode.
         result.resumeWith(ResultKt.createFailure(new CameraException("camera_busy", "C\u00e1mara no disponible: " + e.getMessage())));
      } catch (IllegalArgumentException e) {
         result.resumeWith(ResultKt.createFailure(new CameraException("unsupported_mode", "Configuraci\u00f3n no soportada: " + e.getMessage())));
      } catch (IllegalStateException e) {
         result.resumeWith(ResultKt.createFailure(new CameraException("camera_busy", "C\u00e1mara cerrada: " + e.getMessage())));
      }

      // Returns the value if the continuation was already resumed, otherwise the coroutine
      // suspension marker, as a suspend function taking an explicit Continuation does.
      return result.getResult();
   }

   /**
    * Pre-28 creation path. A constrained high-speed session receives only the encoder surface, so
    * any preview output is left out in that mode; otherwise every output configuration is used.
    */
   public static final void createSessionLegacy(CameraStreamer streamer, CameraDevice device, CameraConfig config, Surface encoder, List outputs, SessionStateCallback callback) throws CameraAccessException {
        boolean highSpeed = config.highSpeed;
        Handler handler = streamer.handler;
        if (highSpeed) {
            device.createConstrainedHighSpeedCaptureSession(CollectionsKt.listOf(encoder), callback, handler);
        } else {
            device.createCaptureSessionByOutputConfigurations(outputs, callback, handler);
        }
   }

   /**
    * Suspends until DeviceStateCallback resumes with the opened device or an error. The permission
    * is checked first, so a missing grant fails with the permission code without calling
    * CameraManager.
    */
   public static final Object openCamera(CameraStreamer streamer, String cameraId, Continuation continuation) {
      String permissionCode = "permission";
      CancellableContinuationImpl result = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
      result.initCancellability();
      DeviceStateCallback callback = new DeviceStateCallback(result, streamer);
      try {
         if (ContextCompat.checkSelfPermission(streamer.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            result.resumeWith(ResultKt.createFailure(new CameraException(permissionCode, "Permiso de c\u00e1mara no concedido")));
         } else {
            streamer.cameraManager.openCamera(cameraId, callback, streamer.handler);
         }
      } catch (CameraAccessException e) {
         // Reason 1 is CAMERA_DISABLED and is reported as a permission failure; every other access
         // reason becomes camera_busy.
         result.resumeWith(ResultKt.createFailure(new CameraException((e.getReason() == 1 ? permissionCode : "camera_busy"), "No se pudo abrir la c\u00e1mara: " + e.getMessage())));
      } catch (SecurityException e) {
         result.resumeWith(ResultKt.createFailure(new CameraException(permissionCode, "Permiso de c\u00e1mara no concedido")));
      } catch (IllegalArgumentException e) {
         // An unknown camera id raises IllegalArgumentException and is reported as
         // unsupported_mode.
         result.resumeWith(ResultKt.createFailure(new CameraException("unsupported_mode", "C\u00e1mara " + cameraId + " no disponible")));
      }

      return result.getResult();
   }

   /**
    * Sends a one-shot AF cancel followed by an AF start, both built from the full current request
    * so other controls stay as they are. Does nothing without a session and device. No callback is
    * passed, so results of these captures are not observed.
    */
   public static final void triggerAutoFocus(CameraStreamer streamer) throws CameraAccessException {
      CameraCaptureSession session = streamer.captureSession;
      if (session != null) {
         CameraDevice device = streamer.cameraDevice;
         if (device != null) {
            CaptureRequest.Builder cancelBuilder = streamer.createRequestBuilder(device);
            CaptureRequest.Key triggerKey = CaptureRequest.CONTROL_AF_TRIGGER;
            // 2 is CONTROL_AF_TRIGGER_CANCEL, which resets any running scan before the start
            // trigger, 1, in the second request.
            cancelBuilder.set(triggerKey, Integer.valueOf(2));
            CaptureRequest cancelRequest = cancelBuilder.build();
            Intrinsics.checkNotNullExpressionValue(cancelRequest, "build(...)");
            CaptureRequest.Builder startBuilder = streamer.createRequestBuilder(device);
            startBuilder.set(triggerKey, Integer.valueOf(1));
            CaptureRequest startRequest = startBuilder.build();
            Intrinsics.checkNotNullExpressionValue(startRequest, "build(...)");
            // High-speed sessions accept only lists from createHighSpeedRequestList, so both lists
            // go out as one burst with cancel before start.
            boolean highSpeed = session instanceof CameraConstrainedHighSpeedCaptureSession;
            Handler handler = streamer.handler;
            if (highSpeed) {
               CameraConstrainedHighSpeedCaptureSession highSpeedSession = (CameraConstrainedHighSpeedCaptureSession)session;
               List cancelRequests = highSpeedSession.createHighSpeedRequestList(cancelRequest);
               Intrinsics.checkNotNullExpressionValue(cancelRequests, "createHighSpeedRequestList(...)");
               List startRequests = highSpeedSession.createHighSpeedRequestList(startRequest);
               Intrinsics.checkNotNullExpressionValue(startRequests, "createHighSpeedRequestList(...)");
               session.captureBurst(CollectionsKt.plus(cancelRequests, startRequests), null, handler);
            } else {
               session.capture(cancelRequest, null, handler);
               session.capture(startRequest, null, handler);
            }
         }
      }
   }

   /**
    * Centered crop of the active array for a digital zoom ratio. The ratio is clamped to [1,
    * maxDigitalZoom], or to exactly 1 when the reported maximum is below 1. Example: a 4000x3000
    * array at zoom 2 gives a 2000x1500 crop with left 1000 and top 750, that is Rect(1000, 750,
    * 3000, 2250).
    */
   public static Rect cropRegion(CameraConfig config, double zoom) {
      double upper;
      CameraCaps camera = config.caps;
      Rect activeArray = camera.activeArray;
      ControlCaps controls = camera.controls;
      double lower = 1.0;
      double maxZoom = controls.maxDigitalZoom;
      if (maxZoom < 1.0) {
         upper = lower;
      } else {
         upper = maxZoom;
      }
      double ratio = RangesKt.coerceIn(zoom, lower, upper);
      int width = MathKt.roundToInt(((double)activeArray.width()) / ratio);
      int height = MathKt.roundToInt(((double)activeArray.height()) / ratio);
      int left = (activeArray.width() - width) / 2;
      int top = (activeArray.height() - height) / 2;
      return new Rect(left, top, width + left, height + top);
   }

   /**
    * Hands the update to ApplyControls.launchApply and returns without building or sending a
    * request itself.
    */
   public final void applyUpdate(Update action) {
      ApplyControls.launchApply(this, action);
   }

   /**
    * Builds a complete TEMPLATE_RECORD request from config, one ControlState snapshot and measured
    * values; config must be non-null or checkNotNull throws. Each optional key is gated by its
    * ControlCaps flag, so keys the device lacks keep template defaults.
    */
   public final CaptureRequest.Builder createRequestBuilder(CameraDevice device) throws CameraAccessException {
      CameraConfig config = this.config;
      Intrinsics.checkNotNull(config);
      CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
      Intrinsics.checkNotNullExpressionValue(builder, "createCaptureRequest(...)");

      Surface surface = this.encoderSurface;
      if (surface != null) {
         builder.addTarget(surface);
      }
      Surface preview = this.attachedSurface;
      if (preview != null) {
         builder.addTarget(preview);
      }

      // 1 is CONTROL_MODE_AUTO, which lets the per-routine AE, AF and AWB modes set below take
      // effect.
      builder.set(CaptureRequest.CONTROL_MODE, 1);
      builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, this.fpsRange);

      ControlCaps controlCaps = config.caps.controls;
      if (controlCaps.eis) {
         builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, config.eis ? 1 : 0);
      }

      // controlState is volatile and is read once here, so one request is built from a single
      // consistent snapshot.
      ControlState controlState = this.controlState;
      ControlCaps caps = config.caps.controls;
      if (caps.zoom != null) {
         // CONTROL_ZOOM_RATIO exists from API 30; otherwise zoom is applied as a crop region from
         // cropRegion.
         boolean useZoomRatio = caps.zoomRatioApi && Build.VERSION.SDK_INT >= 30;
         if (useZoomRatio) {
            builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, (float) controlState.zoomRatio);
         } else {
            builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion(config, controlState.zoomRatio));
         }
      }

      if (caps.torch) {
         // 2 is FLASH_MODE_TORCH and 0 is FLASH_MODE_OFF.
         builder.set(CaptureRequest.FLASH_MODE, controlState.torch ? 2 : 0);
      }

      // The point is treated as normalized view coordinates in [0, 1]; it becomes one metering
      // rectangle shared by the AF and AE regions.
      Pair normalizedPoint = controlState.focusPoint;
      MeteringRectangle[] meteringRegion = null;
      if (normalizedPoint != null) {
         double xDouble = ((Number) normalizedPoint.getFirst()).doubleValue();
         double yDouble = ((Number) normalizedPoint.getSecond()).doubleValue();

         // Gira el punto normalizado de la vista a la orientación del sensor.
         int orientation = ((Number) this.profileSource.invoke()).intValue() & 0x3;
         double xSensor;
         double ySensor;

         // Each case is a quarter-turn mapping; for example case 1 takes the view point (0.25,
         // 0.1) to sensor (0.1, 0.75).
         switch (orientation) {
            case 0:
               xSensor = xDouble;
               ySensor = yDouble;
               break;
            case 1:
               xSensor = yDouble;
               ySensor = 1.0 - xDouble;
               break;
            case 2:
               xSensor = 1.0 - xDouble;
               ySensor = 1.0 - yDouble;
               break;
            default:
               xSensor = 1.0 - yDouble;
               ySensor = xDouble;
               break;
         }

         // With the zoom-ratio API regions use full active-array coordinates; with crop zoom the
         // point is placed inside the crop region.
         Rect sensorRect = (config.caps.controls.zoomRatioApi && Build.VERSION.SDK_INT >= 30)
            ? new Rect(0, 0, config.caps.activeArray.width(), config.caps.activeArray.height())
            : cropRegion(config, controlState.zoomRatio);

         // The cast happens before the division, so the aspect ratio is not truncated by integer
         // division.
         double targetAspect = (double) config.width / config.height;
         double activeWidth = sensorRect.width();
         double activeHeight = sensorRect.height();
         // Shrinks the rect to the output aspect, keeping it centered, so the point maps onto the
         // visible frame. Example: a 4000x3000 rect with 1920x1080 output keeps width 4000 and
         // cuts height to 2250.
         if (activeWidth / activeHeight > targetAspect) {
            activeWidth = activeHeight * targetAspect;
         } else {
            activeHeight = activeWidth / targetAspect;
         }

         double centerX = (sensorRect.exactCenterX() - activeWidth / 2.0) + xSensor * activeWidth;
         double centerY = (sensorRect.exactCenterY() - activeHeight / 2.0) + ySensor * activeHeight;
         // These are half-extents: the region reaches 5% of the visible size on each side of the
         // point, at least 16 pixels; for the 4000x2250 example that is 200 and 112.5 each side.
         double regionWidth = Math.max(activeWidth * 0.05, 16.0);
         double regionHeight = Math.max(activeHeight * 0.05, 16.0);

         // Each edge is clamped into the active array, with left and top at most two pixels short
         // of the far edge and right and bottom at least 1.
         int left = RangesKt.coerceIn(MathKt.roundToInt(centerX - regionWidth), 0, config.caps.activeArray.width() - 2);
         int top = RangesKt.coerceIn(MathKt.roundToInt(centerY - regionHeight), 0, config.caps.activeArray.height() - 2);
         int right = RangesKt.coerceIn(MathKt.roundToInt(centerX + regionWidth), 1, config.caps.activeArray.width() - 1);
         int bottom = RangesKt.coerceIn(MathKt.roundToInt(centerY + regionHeight), 1, config.caps.activeArray.height() - 1);

         meteringRegion = new MeteringRectangle[]{
            new MeteringRectangle(new Rect(left, top, right, bottom), 999)
         };
      }

      // Manual selects AF_MODE_OFF (0) with a focus distance, auto selects 1, and any other afMode
      // selects 3, CONTINUOUS_VIDEO. A mode missing from afModes leaves AF_MODE unset.
      String focusMode = controlState.afMode;
      if (Intrinsics.areEqual(focusMode, "manual")) {
         if (caps.afModes.contains("manual")) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, 0);
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, (float) controlState.focusDistance);
         }
      } else if (Intrinsics.areEqual(focusMode, "auto")) {
         if (caps.afModes.contains("auto")) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, 1);
         }
      } else {
         if (caps.afModes.contains("continuous")) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, 3);
         }
      }

      if (meteringRegion != null && caps.focusPoint) {
         builder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRegion);
      }
      // The trigger is forced idle so the repeating request never re-fires one; triggerAutoFocus
      // overrides it in its one-shot requests.
      builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);

      String exposureMode = controlState.aeMode;
      boolean hasManualExposure = caps.isoRange != null && caps.exposureRange != null;
      // Manual exposure needs both ISO and exposure ranges and is never used in high-speed
      // sessions; every other case runs auto exposure with optional compensation, lock and region.
      if (!Intrinsics.areEqual(exposureMode, "manual") || !hasManualExposure || config.highSpeed) {
         builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
         if (caps.evRange != null) {
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, controlState.exposureCompensation);
         }
         if (caps.aeLock) {
            builder.set(CaptureRequest.CONTROL_AE_LOCK, controlState.aeLock);
         }
         if (meteringRegion != null && caps.aeRegions) {
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRegion);
         }
      } else {
         // Modo manual ISO + Tiempo de exposición
         long frameDurationNs = 1_000_000_000L / config.fps;
         // Frame duration is 1e9 / fps, e.g. 33,333,333 ns at 30 fps; with AE off, ISO, exposure
         // and frame duration all come from this branch.
         builder.set(CaptureRequest.CONTROL_AE_MODE, 0);

         // ISO falls back from the requested value to the last measured one, then to the lowest
         // supported ISO, and is then clamped to the range.
         Number isoValue = controlState.iso;
         if (isoValue == null) {
            Measured measured = this.measured;
            isoValue = measured != null ? measured.iso : null;
            if (isoValue == null) {
               isoValue = (Integer) caps.isoRange.getLower();
            }
         }
         int clampedIso = RangesKt.coerceIn(isoValue.intValue(), ((Number) caps.isoRange.getLower()).intValue(), ((Number) caps.isoRange.getUpper()).intValue());
         builder.set(CaptureRequest.SENSOR_SENSITIVITY, clampedIso);

         Long exposureValue = controlState.exposureTimeNs;
         if (exposureValue == null) {
            Measured measured = this.measured;
            exposureValue = measured != null ? measured.exposureTimeNs : null;
         }
         // Without a requested or measured exposure, half a frame is used, 16,666,666 ns at 30
         // fps. The clamped value is then capped at the frame duration so exposure cannot stretch
         // a frame.
         long exposureNs = exposureValue != null ? exposureValue : frameDurationNs / 2;
         long clampedExposure = RangesKt.coerceIn(exposureNs, ((Number) caps.exposureRange.getLower()).longValue(), ((Number) caps.exposureRange.getUpper()).longValue());

         builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, Math.min(clampedExposure, frameDurationNs));
         builder.set(CaptureRequest.SENSOR_FRAME_DURATION, frameDurationNs);
      }

      String whiteBalanceMode = controlState.awbMode;
      // Manual white balance is skipped in high-speed sessions and on devices without manual WB
      // support.
      boolean hasManualWb = caps.manualWb && !config.highSpeed;
      boolean isManualWb = Intrinsics.areEqual(whiteBalanceMode, "manual");
      if (!isManualWb || !hasManualWb) {
         CaptureRequest.Key<Integer> wbKey = CaptureRequest.CONTROL_AWB_MODE;
         String modeName = whiteBalanceMode;
         // A null awbMode makes checkNotNullParameter throw; otherwise the matching entry's
         // integer is used, and an unmatched name falls back to 1, CONTROL_AWB_MODE_AUTO.
         Intrinsics.checkNotNullParameter(modeName, "name");
         Iterator iterator = WhiteBalance.whiteBalanceModes.iterator();
         Object found = null;
         while (iterator.hasNext()) {
            Object next = iterator.next();
            if (Intrinsics.areEqual(((Pair) next).getSecond(), modeName)) {
               found = next;
               break;
            }
         }
         Pair option = (Pair) found;
         Integer awbMode = option != null ? (Integer) option.getFirst() : null;
         builder.set(wbKey, awbMode != null ? awbMode : 1);

         if (caps.awbLock) {
            builder.set(CaptureRequest.CONTROL_AWB_LOCK, controlState.awbLock);
         }
      } else {
         // Modo manual de Balance de Blancos por cálculo espectral CCT
         builder.set(CaptureRequest.CONTROL_AWB_MODE, 0);
         // 0 is COLOR_CORRECTION_MODE_TRANSFORM_MATRIX, so the gains and transform set below are
         // applied as given.
         builder.set(CaptureRequest.COLOR_CORRECTION_MODE, 0);

         CameraCharacteristics characteristics = config.caps.characteristics;
         RggbChannelVector currentGains = this.colorGains;
         // The requested temperature is clamped to 2000–10000 K before both the calibrated path
         // and the fallback.
         int temperature = RangesKt.coerceIn(controlState.whiteBalanceKelvin, 2000, 10000);
         RggbChannelVector wbVector = null;
         // The calibrated path needs the first color transform and a reference illuminant that
         // illuminantToKelvin can convert; a missing calibration transform defaults to the
         // identity matrix. Any gap leaves wbVector null, so the fallback below runs.
         double[][] colorMatrix1 = WhiteBalance.toMatrix(characteristics.get(CameraCharacteristics.SENSOR_COLOR_TRANSFORM1));
         if (colorMatrix1 != null) {
            Integer illuminant1 = characteristics.get(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT1);
            Double illuminantTemperature1 = illuminant1 != null ? WhiteBalance.illuminantToKelvin(illuminant1.intValue()) : null;
            if (illuminantTemperature1 != null) {
               double temperature1 = illuminantTemperature1;
               double[][] calibration1 = WhiteBalance.toMatrix(characteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1));
               if (calibration1 == null) {
                  calibration1 = WhiteBalance.identityMatrix;
               }
               double[][] colorMatrix2 = WhiteBalance.toMatrix(characteristics.get(CameraCharacteristics.SENSOR_COLOR_TRANSFORM2));
               Byte illuminant2 = characteristics.get(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT2);
               Double illuminantTemperature2 = illuminant2 != null ? WhiteBalance.illuminantToKelvin(illuminant2.byteValue()) : null;
               double[][] calibration2 = WhiteBalance.toMatrix(characteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM2));
               if (calibration2 == null) {
                  calibration2 = WhiteBalance.identityMatrix;
               }
               double[][] colorMatrix;
               double[][] calibration;
               // Blending needs a second transform with a known, different illuminant temperature;
               // requiring a different temperature also keeps the weight's denominator nonzero.
               if (colorMatrix2 != null && illuminantTemperature2 != null && temperature1 != illuminantTemperature2.doubleValue()) {
                  // Interpola entre los dos iluminantes de referencia en escala 1/T.
                  double weight = RangesKt.coerceIn((1.0 / temperature - 1.0 / illuminantTemperature2) / (1.0 / temperature1 - 1.0 / illuminantTemperature2), 0.0, 1.0);
                  // The weight is 1 at the first reference temperature and 0 at the second,
                  // clamped beyond them; for example, references of 2856 K and 6504 K give about
                  // 0.49 at 4000 K.
                  colorMatrix = WhiteBalance.blendMatrices(colorMatrix1, colorMatrix2, weight);
                  calibration = WhiteBalance.blendMatrices(calibration1, calibration2, weight);
               } else {
                  colorMatrix = colorMatrix1;
                  calibration = calibration1;
               }

               // Cromaticidad (x, y) del cuerpo negro para la temperatura pedida.
               double kelvin = RangesKt.coerceIn(temperature, 1667, 25000);
               // x is a piecewise cubic in 1/T and y a piecewise cubic in x, with breakpoints at
               // 2222 K and 4000 K; the clamp to 1667–25000 K keeps kelvin inside the span the fit
               // covers.
               double chromaX;
               if (kelvin <= 4000.0) {
                  double kelvinSquared = kelvin * kelvin;
                  chromaX = 877.6956 / kelvin + (-2.661239E08 / (kelvinSquared * kelvin) - 234358.9 / kelvinSquared) + 0.17991;
               } else {
                  double kelvinSquared = kelvin * kelvin;
                  chromaX = 222.6347 / kelvin + (2.1070379E06 / kelvinSquared + -3.0258469E09 / (kelvinSquared * kelvin)) + 0.24039;
               }
               double chromaY;
               if (kelvin <= 2222.0) {
                  chromaY = 2.18555832 * chromaX + (-1.1063814 * chromaX * chromaX * chromaX - 1.3481102 * chromaX * chromaX) - 0.20219683;
               } else if (kelvin <= 4000.0) {
                  chromaY = 2.09137015 * chromaX + (-0.9549476 * chromaX * chromaX * chromaX - 1.37418593 * chromaX * chromaX) - 0.16748867;
               } else {
                  chromaY = 3.75112997 * chromaX + (3.081758 * chromaX * chromaX * chromaX - 5.8733867 * chromaX * chromaX) - 0.37001483;
               }
               // Converts chromaticity (x, y) to XYZ with Y fixed at 1.
               double[] whiteXyz = {chromaX / chromaY, 1.0, (1 - chromaX - chromaY) / chromaY};

               // Matriz XYZ -> cámara = calibración x transformación de color.
               double[][] cameraMatrix = new double[3][];
               for (int row = 0; row < 3; row++) {
                  double[] values = new double[3];
                  for (int column = 0; column < 3; column++) {
                     double[] calibrationRow = calibration[row];
                     values[column] = calibrationRow[2] * colorMatrix[2][column] + (calibrationRow[1] * colorMatrix[1][column] + calibrationRow[0] * colorMatrix[0][column]);
                  }
                  cameraMatrix[row] = values;
               }
               double[] cameraWhite = new double[3];
               // Camera-space response to the target white, i.e. the raw channel values expected
               // for that illuminant.
               for (int row = 0; row < 3; row++) {
                  double[] matrixRow = cameraMatrix[row];
                  cameraWhite[row] = matrixRow[2] * whiteXyz[2] + (matrixRow[1] * whiteXyz[1] + matrixRow[0] * whiteXyz[0]);
               }
               // A channel at or below 1e-6 would make a gain huge or negative, so the calibrated
               // result is dropped in that case.
               boolean positive = true;
               for (int channel = 0; channel < 3; channel++) {
                  if (cameraWhite[channel] <= 1e-06) {
                     positive = false;
                     break;
                  }
               }
               if (positive) {
                  // Gains bring red and blue to the green level; a camera white of (0.5, 1.0, 0.8)
                  // gives red 2.0 and blue 1.25, each clamped to 0.1–16, with both greens at 1.
                  float redGain = (float) (cameraWhite[1] / cameraWhite[0]);
                  float blueGain = (float) (cameraWhite[1] / cameraWhite[2]);
                  if (!Float.isInfinite(redGain) && !Float.isNaN(redGain) && !Float.isInfinite(blueGain) && !Float.isNaN(blueGain)) {
                     wbVector = new RggbChannelVector(RangesKt.coerceIn(redGain, 0.1F, 16.0F), 1.0F, 1.0F,
                           RangesKt.coerceIn(blueGain, 0.1F, 16.0F));
                  }
               }
            }
         }
         if (wbVector == null) {
            // Sin datos de calibración: ajusta las ganancias actuales según la relación de color entre 5500 K y la temperatura pedida.
            double[] targetRgb = WhiteBalance.kelvinToRgb(temperature);
            double[] referenceRgb = WhiteBalance.kelvinToRgb(5500);
            // Each scale is the reference channel/green ratio divided by the target's; applied to
            // the current gains normalized by their mean green, it leaves them unchanged at
            // exactly 5500 K.
            double redScale = referenceRgb[0] / referenceRgb[1] / (targetRgb[0] / targetRgb[1]);
            double blueScale = referenceRgb[2] / referenceRgb[1] / (targetRgb[2] / targetRgb[1]);
            // Without current gains the scaling starts from unit gains.
            double red = currentGains != null ? currentGains.getRed() : 1.0;
            double blue = currentGains != null ? currentGains.getBlue() : 1.0;
            double green = 1.0;
            if (currentGains != null) {
               green = (currentGains.getGreenOdd() + currentGains.getGreenEven()) / 2.0;
            }
            wbVector = new RggbChannelVector(RangesKt.coerceIn((float) (red / green * redScale), 0.1F, 16.0F), 1.0F, 1.0F,
                  RangesKt.coerceIn((float) (blue / green * blueScale), 0.1F, 16.0F));
         }
         builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, wbVector);

         ColorSpaceTransform transform = this.colorTransform;
         if (transform == null) {
            transform = IDENTITY_TRANSFORM;
         }
         builder.set(CaptureRequest.COLOR_CORRECTION_TRANSFORM, transform);
      }

      if (caps.ois) {
         builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, controlState.ois ? 1 : 0);
      }

      return builder;
   }

   /**
    * A null surface detaches preview: a StreamTask with code 1 is posted to the camera thread and
    * the caller waits up to 300 ms on its latch, going on even if the wait times out. A non-null
    * surface goes to SetPreviewSurface.launchSetPreview without waiting.
    */
   public final void setPreviewSurface(Surface surface) {
      try {
         if (surface == null) {
            CountDownLatch latch = new CountDownLatch(1);
            this.handler.post(new StreamTask(this, 1, latch));
            latch.await(300, TimeUnit.MILLISECONDS);
         } else {
            SetPreviewSurface.launchSetPreview(this, surface);
         }
      } catch (Throwable error) {
         // Checked exceptions, such as an InterruptedException from the wait, escape unchecked
         // through rethrow.
         throw rethrow(error);
      }
   }

   /**
    * Rebuilds the whole request from current state and replaces the repeating request; does
    * nothing without a session and device. High-speed sessions need the expanded request list as a
    * repeating burst. Errors reach the caller unchecked.
    */
   public final void updateRepeatingRequest() {
      try {
         CameraCaptureSession session = this.captureSession;
         if (session != null) {
            CameraDevice device = this.cameraDevice;
            if (device != null) {
               CaptureRequest request = this.createRequestBuilder(device).build();
               Intrinsics.checkNotNullExpressionValue(request, "build(...)");
               if (session instanceof CameraConstrainedHighSpeedCaptureSession) {
                  session.setRepeatingBurst(((CameraConstrainedHighSpeedCaptureSession)session).createHighSpeedRequestList(request), this.captureCallback, this.handler);
               } else {
                  session.setRepeatingRequest(request, this.captureCallback, this.handler);
               }
            }
         }
      } catch (Throwable error) {
         throw rethrow(error);
      }
   }

   // Relanza excepciones comprobadas sin declararlas.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original Throwable is thrown unchanged; the
      // RuntimeException return type only lets callers write throw rethrow(e).
      throw (T) thrown;
   }
}
