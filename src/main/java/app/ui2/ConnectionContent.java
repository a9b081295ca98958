/*
 * Chooses and draws one of five screens on each composition pass: permission, pairing, settings,
 * connection list or stream. The constructor only captures three launchers, the activity, a device
 * status and twelve state holders. invoke reads the stream state and the permission flag, then
 * reads only the holders its branch needs. Each screen's callbacks are small objects kept in the
 * Composer's remembered slots and rebuilt only when the instance they capture changes, so a screen
 * gets the same callback objects across passes until then. The remember steps in a branch must run
 * in the same order on every pass, because rememberedValue reads the slots of a group in order.
 */
package app.ui2;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import app.actions.ClickAction;
import app.battery.BatteryState;
import app.compat.MapReaders;
import app.pairing.PairingAction;
import app.probe.DeviceStatus;
import app.settings.SettingsValues;
import app.stream2.ConnectingState;
import app.stream2.PairedState;
import app.stream2.StatusState;
import app.stream2.ReconnectingState;
import app.stream2.StreamStats;
import app.stream2.StreamState;
import app.ui.ComposeScreens;
import app.ui.ComposeUtils;

import com.torbevio.app.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Picks the screen to show from the permission, settings and stream state.
 */
public final class ConnectionContent implements Function2 {
   /**
    * PermissionLauncher variant 0 captures this launcher for the permission screen. A different
    * launcher instance rebuilds that callback.
    */
   public final ActivityResultLauncher permissionLauncher;
   
   /**
    * The ShortcutAction, ResultHandler and PairingAction callbacks capture this activity, and most
    * remember steps use its identity as their key.
    */
   public final MainActivity activity;
   
   /**
    * Only the settings branch uses this, as the only key of both ConnectionHandler callbacks.
    */
   public final DeviceStatus deviceStatus;
   
   /**
    * PermissionLauncher variant 1 wraps this launcher, and the settings screen receives that
    * callback.
    */
   public final ActivityResultLauncher micLauncher;
   
   /**
    * The one writable holder here. It is read to choose settings over the connection list, and
    * both BooleanStateSetter callbacks are built from it.
    */
   public final MutableState showSettings;
   
   /**
    * PermissionLauncher variant 2 wraps this launcher, and the connection list receives that
    * callback.
    */
   public final ActivityResultLauncher scanLauncher;
   
   /**
    * Holds the StreamState read at the start of every pass that is not skipped. Once permissions
    * are granted, its runtime type picks the screen.
    */
   public final State uiState;
   
   public final State permissionsGranted;
   
   /**
    * Read only inside the branch for missing permissions, then passed to permissionScreen.
    */
   public final State permissionRequested;
   
   public final State streamStats;
   
   public final State batteryInfo;
   
   /**
    * Read whole as SettingsValues by the settings screen. The stream screen reads only its mirror
    * and audio flags.
    */
   public final State settings;
   
   /**
    * Read by both the settings screen and the connection list.
    */
   public final State pairedPcs;
   
   public final State micGranted;
   
   public final State discoveredPcs;
   
   public final State scanning;
   
   public final State errorMessage;
   
   /**
    * Only stores the references. Nothing is read until invoke runs.
    */
   public ConnectionContent(ActivityResultLauncher permissionLauncher, MainActivity activity, DeviceStatus deviceStatus, ActivityResultLauncher micLauncher, MutableState showSettings, ActivityResultLauncher scanLauncher, State uiState, State permissionsGranted, State permissionRequested, State streamStats, State batteryInfo, State settings, State pairedPcs, State micGranted, State discoveredPcs, State scanning, State errorMessage) {
      this.permissionLauncher = permissionLauncher;
      this.activity = activity;
      this.deviceStatus = deviceStatus;
      this.micLauncher = micLauncher;
      this.showSettings = showSettings;
      this.scanLauncher = scanLauncher;
      this.uiState = uiState;
      this.permissionsGranted = permissionsGranted;
      this.permissionRequested = permissionRequested;
      this.streamStats = streamStats;
      this.batteryInfo = batteryInfo;
      this.settings = settings;
      this.pairedPcs = pairedPcs;
      this.micGranted = micGranted;
      this.discoveredPcs = discoveredPcs;
      this.scanning = scanning;
      this.errorMessage = errorMessage;
   }
   
   /**
    * Branch order sets priority. Missing permissions win over every stream state. A PairedState
    * state shows pairing. StatusState and ReconnectingState show the stream screen. Any other state
    * shows settings or the connection list, depending on showSettings. Every path returns
    * Unit.INSTANCE.
    */
   @Override
   public final Object invoke(Object o, Object o1) {
      Composer composer = (Composer) o;
      // Skip recomposition when the inputs are unchanged and skipping is allowed
      if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
         // A skipped pass reads no holder and builds no callback.
         composer.skipToGroupEnd();
      } else {
         // This is read before the permission check. So the stream state holder is read on every
         // pass that is not skipped, even when the permission screen is shown.
         StreamState state = (StreamState) this.uiState.getValue();
         // Unboxed, so the holder must hold a non-null Boolean or this line throws
         // NullPointerException.
         boolean granted = (Boolean) this.permissionsGranted.getValue();
         // rememberedValue returns this sentinel for a slot that has never been written. Each
         // remember step compares against it so that it builds its callback on the first pass.
         Object empty = Composer.Companion.getEmpty();
         MainActivity activity = this.activity;
         if (!granted) {
            // Every startReplaceGroup in this method is matched by a later endReplaceGroup, and the outer one closes
            // after the screen call. Keep them balanced when adding, removing or moving a branch.
            composer.startReplaceGroup(-1536679390);
            boolean requested = (Boolean) this.permissionRequested.getValue();
            composer.startReplaceGroup(-1536676526);
            ActivityResultLauncher launcher = this.permissionLauncher;
            // Each remember step reads the next slot. If the key instance differs from the last
            // pass, or the slot is empty, it builds and stores a new callback; otherwise it reuses
            // the stored one.
            boolean launcherChanged = composer.changedInstance(launcher);
            Object remembered = composer.rememberedValue();
            if (launcherChanged || remembered == empty) {
               remembered = new PermissionLauncher(launcher, 0);
               composer.updateRememberedValue(remembered);
            }
            
            Function0 onRequest = (Function0) remembered;
            composer.endReplaceGroup();
            composer.startReplaceGroup(-1536662851);
            boolean activityChanged = composer.changedInstance(activity);
            Object rememberedAction = composer.rememberedValue();
            if (activityChanged || rememberedAction == empty) {
               // ShortcutAction variant 0 is the permission screen's second callback. Variants 1,
               // 2 and 3 serve the stream screen and the connection list.
               rememberedAction = new ShortcutAction(activity, 0);
               composer.updateRememberedValue(rememberedAction);
            }
            
            Function0 onAction = (Function0) rememberedAction;
            composer.endReplaceGroup();
            MapReaders.permissionScreen(requested, onRequest, onAction, composer, 0);
            composer.endReplaceGroup();
         } else if (state instanceof PairedState) {
            // Each branch opens its own outer group key. So moving from one screen to another does
            // not reuse the remembered callbacks of the branch left behind.
            composer.startReplaceGroup(-1536653971);
            // The instanceof test above makes this cast hold. pcName, address and code become the
            // first three arguments of pairingScreen.
            PairedState entry = (PairedState) state;
            String name = entry.pcName;
            composer.startReplaceGroup(-1536649494);
            Object remembered = composer.rememberedValue();
            // With no key, ClickAction(6) is built on the first pass and kept while this group
            // stays in the composition.
            if (remembered == empty) {
               remembered = new ClickAction(6);
               composer.updateRememberedValue(remembered);
            }
            
            Function0 onDismiss = (Function0) remembered;
            composer.endReplaceGroup();
            composer.startReplaceGroup(-1536647259);
            // The non-short-circuit | runs both changedInstance calls on every pass. With || the activity check
            // would be skipped whenever the state check is true.
            boolean changed = composer.changedInstance(state) | composer.changedInstance(activity);
            Object rememberedPairing = composer.rememberedValue();
            if (changed || rememberedPairing == empty) {
               // Rebuilt when either the state or the activity instance changes. A new PairedState
               // object with equal fields still gives a new PairingAction, because changedInstance
               // compares identity.
               rememberedPairing = new PairingAction((PairedState) state, 1, activity);
               composer.updateRememberedValue(rememberedPairing);
            }
            
            Function0 onPair = (Function0) rememberedPairing;
            composer.endReplaceGroup();
            ComposeUtils.pairingScreen(name, entry.address, entry.code, onDismiss, onPair, composer, 3072);
            composer.endReplaceGroup();
         } else {
            // StatusState and ReconnectingState both go to the stream screen in the last else branch,
            // never to settings or the connection list.
            boolean streaming = state instanceof StatusState;
            State settingsHolder = this.settings;
            if (!streaming && !(state instanceof ReconnectingState)) {
               MutableState settingsVisible = this.showSettings;
               // Read only when the state is neither StatusState nor ReconnectingState. So
               // showSettings has no effect while streaming or reconnecting.
               boolean settingsShown = (Boolean) settingsVisible.getValue();
               State pairedHolder = this.pairedPcs;
               if (settingsShown) {
                  composer.startReplaceGroup(-1536625106);
                  // All three values are read before any callback is built. A change in any of
                  // them is seen only while the settings screen is shown.
                  SettingsValues values = (SettingsValues) settingsHolder.getValue();
                  List paired = (List) pairedHolder.getValue();
                  boolean micGranted = (Boolean) this.micGranted.getValue();
                  composer.startReplaceGroup(-1536618911);
                  DeviceStatus status = this.deviceStatus;
                  boolean statusChanged = composer.changedInstance(status);
                  Object rememberedFirst = composer.rememberedValue();
                  // Both ConnectionHandler callbacks depend only on deviceStatus. They differ by the
                  // int 0 or 1 and are stored in separate slots.
                  if (statusChanged || rememberedFirst == empty) {
                     rememberedFirst = new ConnectionHandler(status, 0);
                     composer.updateRememberedValue(rememberedFirst);
                  }
                  
                  Function1 onChange = (Function1) rememberedFirst;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536617046);
                  boolean statusChangedAgain = composer.changedInstance(status);
                  Object rememberedSecond = composer.rememberedValue();
                  if (statusChangedAgain || rememberedSecond == empty) {
                     rememberedSecond = new ConnectionHandler(status, 1);
                     composer.updateRememberedValue(rememberedSecond);
                  }
                  
                  Function1 onForget = (Function1) rememberedSecond;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536614756);
                  ActivityResultLauncher launcher = this.micLauncher;
                  // Keyed on the microphone launcher. Variant 1 sets this PermissionLauncher apart
                  // from the ones for the permission screen (0) and the QR scan (2).
                  boolean launcherChanged = composer.changedInstance(launcher);
                  Object rememberedLaunch = composer.rememberedValue();
                  if (launcherChanged || rememberedLaunch == empty) {
                     rememberedLaunch = new PermissionLauncher(launcher, 1);
                     composer.updateRememberedValue(rememberedLaunch);
                  }
                  
                  Function0 onRequestMic = (Function0) rememberedLaunch;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536612132);
                  // Both BooleanStateSetter callbacks, 0 here and 1 on the connection screen, wrap
                  // the same showSettings holder. Each is rebuilt when changed returns true for it.
                  boolean visibleChanged = composer.changed(settingsVisible);
                  Object rememberedClose = composer.rememberedValue();
                  if (visibleChanged || rememberedClose == empty) {
                     rememberedClose = new BooleanStateSetter(settingsVisible, 0);
                     composer.updateRememberedValue(rememberedClose);
                  }
                  
                  Function0 onBack = (Function0) rememberedClose;
                  composer.endReplaceGroup();
                  ComposeScreens.SettingsScreen(values, paired, micGranted, onChange, onForget, onRequestMic, onBack, composer, 3072);
                  composer.endReplaceGroup();
               } else {
                  composer.startReplaceGroup(-1536608576);
                  // These four holders are read only while the connection list is shown, so passes
                  // that show another screen do not read them.
                  List discovered = (List) this.discoveredPcs.getValue();
                  List paired = (List) pairedHolder.getValue();
                  boolean isScanning = (Boolean) this.scanning.getValue();
                  String error = (String) this.errorMessage.getValue();
                  boolean connecting = state instanceof ConnectingState;
                  // connectingHost stays null unless the state is a ConnectingState, so the
                  // connection screen gets null in every other state.
                  String connectingHost = null;
                  ConnectingState connectingState;
                  if (connecting) {
                     connectingState = (ConnectingState) state;
                  } else {
                     connectingState = null;
                  }
                  
                  if (connectingState != null) {
                     connectingHost = connectingState.host;
                  }
                  
                  // ResultHandler 1, 2, 3 and ShortcutAction 2, 3 capture only the activity. Each
                  // is rebuilt when changedInstance(activity) returns true, or on an empty slot.
                  composer.startReplaceGroup(-1536601651);
                  boolean changedFirst = composer.changedInstance(activity);
                  Object rememberedFirst = composer.rememberedValue();
                  if (changedFirst || rememberedFirst == empty) {
                     rememberedFirst = new ResultHandler(activity, 1);
                     composer.updateRememberedValue(rememberedFirst);
                  }
                  
                  Function1 onConnectDiscovered = (Function1) rememberedFirst;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536596098);
                  boolean changedSecond = composer.changedInstance(activity);
                  Object rememberedSecond = composer.rememberedValue();
                  if (changedSecond || rememberedSecond == empty) {
                     rememberedSecond = new ResultHandler(activity, 2);
                     composer.updateRememberedValue(rememberedSecond);
                  }
                  
                  Function1 onConnectPaired = (Function1) rememberedSecond;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536590168);
                  boolean changedThird = composer.changedInstance(activity);
                  Object rememberedThird = composer.rememberedValue();
                  if (changedThird || rememberedThird == empty) {
                     rememberedThird = new ShortcutAction(activity, 2);
                     composer.updateRememberedValue(rememberedThird);
                  }
                  
                  Function0 onConnectUsb = (Function0) rememberedThird;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536585877);
                  boolean changedFourth = composer.changedInstance(activity);
                  Object rememberedFourth = composer.rememberedValue();
                  if (changedFourth || rememberedFourth == empty) {
                     rememberedFourth = new ResultHandler(activity, 3);
                     composer.updateRememberedValue(rememberedFourth);
                  }
                  
                  Function1 onConnectIp = (Function1) rememberedFourth;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536579282);
                  ActivityResultLauncher launcher = this.scanLauncher;
                  boolean launcherChanged = composer.changedInstance(launcher);
                  Object rememberedLaunch = composer.rememberedValue();
                  if (launcherChanged || rememberedLaunch == empty) {
                     // Unlike its neighbours, this step is keyed on scanLauncher and not on the
                     // activity.
                     rememberedLaunch = new PermissionLauncher(launcher, 2);
                     composer.updateRememberedValue(rememberedLaunch);
                  }
                  
                  Function0 onScanQr = (Function0) rememberedLaunch;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536562949);
                  boolean visibleChanged = composer.changed(settingsVisible);
                  Object rememberedOpen = composer.rememberedValue();
                  if (visibleChanged || rememberedOpen == empty) {
                     rememberedOpen = new BooleanStateSetter(settingsVisible, 1);
                     composer.updateRememberedValue(rememberedOpen);
                  }
                  
                  Function0 onOpenSettings = (Function0) rememberedOpen;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536561080);
                  Object rememberedClick = composer.rememberedValue();
                  // With no key, ClickAction(9) is built once for this slot, as ClickAction(6) is
                  // on the pairing screen.
                  if (rememberedClick == empty) {
                     rememberedClick = new ClickAction(9);
                     composer.updateRememberedValue(rememberedClick);
                  }
                  
                  Function0 onDismissError = (Function0) rememberedClick;
                  composer.endReplaceGroup();
                  composer.startReplaceGroup(-1536558681);
                  boolean changedLast = composer.changedInstance(activity);
                  Object rememberedLast = composer.rememberedValue();
                  if (changedLast || rememberedLast == empty) {
                     rememberedLast = new ShortcutAction(activity, 3);
                     composer.updateRememberedValue(rememberedLast);
                  }
                  
                  Function0 onCancelConnecting = (Function0) rememberedLast;
                  composer.endReplaceGroup();
                  // Arguments follow the screen's parameter order: lists, scan flag, typed IP,
                  // connecting host, then callbacks. Swapping two callbacks of the same type would
                  // still compile.
                  ComposeScreens.PairedDevicesScreen(discovered, paired, isScanning, error, connectingHost, onConnectDiscovered, onConnectPaired, onConnectUsb, onConnectIp, onScanQr, onOpenSettings, onDismissError, onCancelConnecting, composer, 0, 48);
                  composer.endReplaceGroup();
               }
            } else {
               composer.startReplaceGroup(-1536639915);
               // Reached only for StatusState and ReconnectingState, and only after the permission
               // check has passed.
               StreamStats stats = (StreamStats) this.streamStats.getValue();
               BatteryState battery = (BatteryState) this.batteryInfo.getValue();
               // Both flags come from the one SettingsValues holder, read once per flag.
               boolean mirrorEnabled = ((SettingsValues) settingsHolder.getValue()).mirrorEnabled;
               boolean audioEnabled = ((SettingsValues) settingsHolder.getValue()).audioEnabled;
               composer.startReplaceGroup(-1536632377);
               Object rememberedFirst = composer.rememberedValue();
               // ClickAction(7) and ClickAction(8) have no keys. Each is built once and reused on
               // every pass while this branch stays shown.
               if (rememberedFirst == empty) {
                  rememberedFirst = new ClickAction(7);
                  composer.updateRememberedValue(rememberedFirst);
               }
               
               Function0 onTorch = (Function0) rememberedFirst;
               composer.endReplaceGroup();
               composer.startReplaceGroup(-1536630202);
               Object rememberedSecond = composer.rememberedValue();
               if (rememberedSecond == empty) {
                  rememberedSecond = new ClickAction(8);
                  composer.updateRememberedValue(rememberedSecond);
               }
               
               Function0 onSwitchLens = (Function0) rememberedSecond;
               composer.endReplaceGroup();
               composer.startReplaceGroup(-1536628057);
               boolean activityChanged = composer.changedInstance(activity);
               Object rememberedShortcut = composer.rememberedValue();
               if (activityChanged || rememberedShortcut == empty) {
                  // ShortcutAction variant 1 becomes onStop for the stream screen.
                  rememberedShortcut = new ShortcutAction(activity, 1);
                  composer.updateRememberedValue(rememberedShortcut);
               }
               
               Function0 onStop = (Function0) rememberedShortcut;
               composer.endReplaceGroup();
               // state is passed through uncast, so streamScreen receives either a StatusState or
               // a ReconnectingState here.
               ComposeUtils.streamScreen(state, stats, battery, mirrorEnabled, audioEnabled, onTorch, onSwitchLens, onStop, composer, 1769472);
               composer.endReplaceGroup();
            }
         }
      }
      
      return Unit.INSTANCE;
   }
}
