package app.ui2;

import I.S0_2;
import I.c0_2;
import app.actions.ClickAction;
import app.battery.BatteryInfo;
import app.compat.MapReaders;
import app.pairing.PairingAction;
import app.probe.DeviceStatus;
import app.settings.FormState;
import app.stream2.ConnectedState;
import app.stream2.HostEntry;
import app.stream2.StartingState;
import app.stream2.StoppedState;
import app.stream2.StreamConfig;
import app.stream2.StreamUiState;
import app.ui.ComposeScreens;
import app.ui.ComposeUtils;

import com.torbevio.app.MainActivity;

import java.util.List;

/**
 * Picks the screen to show from the permission, settings and stream state.
 */
public final class ConnectionContent implements u2.e_2 {
   /**
    * Every holder below is read through getValue() on each pass that is not skipped, so the chosen
    * screen always follows their current values.
    */
   public final c.i_2 permissionLauncher;
   
   public final MainActivity activity;
   
   public final DeviceStatus deviceStatus;
   
   public final c.i_2 settingsLauncher;
   
   public final c0_2 showSettings;
   
   public final c.i_2 connectLauncher;
   
   public final c0_2 uiState;
   
   public final c0_2 permissionsGranted;
   
   public final c0_2 permissionRequested;
   
   public final c0_2 streamConfig;
   
   public final c0_2 batteryInfo;
   
   public final c0_2 formState;
   
   public final c0_2 knownHosts;
   
   public final c0_2 settingsBusy;
   
   public final c0_2 discoveredHosts;
   
   public final c0_2 scanning;
   
   public final c0_2 ipText;
   
   /**
    * Only stores the references. Nothing is read until h runs.
    */
   public ConnectionContent(c.i_2 permissionLauncher, MainActivity activity, DeviceStatus deviceStatus, c.i_2 settingsLauncher, c0_2 showSettings, c.i_2 connectLauncher, c0_2 uiState, c0_2 permissionsGranted, c0_2 permissionRequested, c0_2 streamConfig, c0_2 batteryInfo, c0_2 formState, c0_2 knownHosts, c0_2 settingsBusy, c0_2 discoveredHosts, c0_2 scanning, c0_2 ipText) {
      this.permissionLauncher = permissionLauncher;
      this.activity = activity;
      this.deviceStatus = deviceStatus;
      this.settingsLauncher = settingsLauncher;
      this.showSettings = showSettings;
      this.connectLauncher = connectLauncher;
      this.uiState = uiState;
      this.permissionsGranted = permissionsGranted;
      this.permissionRequested = permissionRequested;
      this.streamConfig = streamConfig;
      this.batteryInfo = batteryInfo;
      this.formState = formState;
      this.knownHosts = knownHosts;
      this.settingsBusy = settingsBusy;
      this.discoveredHosts = discoveredHosts;
      this.scanning = scanning;
      this.ipText = ipText;
   }
   
   /**
    * Branch order sets priority. Missing permissions win over every stream state. A HostEntry
    * state shows pairing. StartingState and StoppedState show the stream screen. Any other state
    * shows settings or the connection list, depending on showSettings. Every path returns
    * i2.w_2.a.
    */
   @Override
   public final Object h(Object o, Object o1) {
      I.p_2 composer = (I.p_2) o;
      // Skip recomposition when the inputs are unchanged and skipping is allowed
      if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
         composer.O();
      } else {
         // The stream state is read before the permission check, even on passes that end up
         // showing the permission screen.
         StreamUiState state = (StreamUiState) this.uiState.getValue();
         boolean granted = (Boolean) this.permissionsGranted.getValue();
         // Each value read below is compared with this marker. A match means nothing is stored in
         // that slot yet, so the callback is built and stored.
         I.W_2 empty = I.l_2.a;
         MainActivity activity = this.activity;
         if (!granted) {
            // Every T call in this method is matched by a later p(false), and the outer one closes
            // after the screen call. Keep them balanced when adding, removing or moving a branch.
            composer.T(-1536679390);
            boolean requested = (Boolean) this.permissionRequested.getValue();
            composer.T(-1536676526);
            c.i_2 launcher = this.permissionLauncher;
            boolean launcherChanged = composer.h(launcher);
            Object remembered = composer.J();
            // A new object is built only when the launcher changed or the slot is empty. Otherwise
            // the earlier PermissionLauncher is passed on.
            if (launcherChanged || remembered == empty) {
               // PermissionLauncher is built with 0, 1 and 2 at its three call sites. Keep each
               // number paired with its own launcher.
               remembered = new PermissionLauncher(launcher, 0);
               composer.d0(remembered);
            }
            
            u2.a_2 onRequest = (u2.a_2) remembered;
            composer.p(false);
            composer.T(-1536662851);
            boolean activityChanged = composer.h(activity);
            Object rememberedAction = composer.J();
            if (activityChanged || rememberedAction == empty) {
               rememberedAction = new ShortcutAction(activity, 0);
               composer.d0(rememberedAction);
            }
            
            u2.a_2 onAction = (u2.a_2) rememberedAction;
            composer.p(false);
            MapReaders.permissionScreen(requested, onRequest, onAction, composer, 0);
            composer.p(false);
         } else if (state instanceof HostEntry) {
            composer.T(-1536653971);
            HostEntry entry = (HostEntry) state;
            String name = entry.name;
            composer.T(-1536649494);
            Object remembered = composer.J();
            // ClickAction captures no field, so only an empty slot triggers a build. The same
            // object is reused on every later pass.
            if (remembered == empty) {
               remembered = new ClickAction(6);
               composer.d0(remembered);
            }
            
            u2.a_2 onDismiss = (u2.a_2) remembered;
            composer.p(false);
            composer.T(-1536647259);
            // The non-short-circuit | runs both h calls on every pass. With || the activity check
            // would be skipped whenever the state check is true.
            boolean changed = composer.h(state) | composer.h(activity);
            Object rememberedPairing = composer.J();
            if (changed || rememberedPairing == empty) {
               rememberedPairing = new PairingAction((HostEntry) state, 1, activity);
               composer.d0(rememberedPairing);
            }
            
            u2.a_2 onPair = (u2.a_2) rememberedPairing;
            composer.p(false);
            ComposeUtils.pairingScreen(name, entry.address, entry.code, onDismiss, onPair, composer, 3072);
            composer.p(false);
         } else {
            // StartingState and StoppedState both go to the stream screen in the last else branch,
            // never to settings or the connection list.
            boolean starting = state instanceof StartingState;
            S0_2 formHolder = this.formState;
            if (!starting && !(state instanceof StoppedState)) {
               c0_2 settingsVisible = this.showSettings;
               // showSettings is read only here. It alone picks between the settings screen and
               // the connection screen.
               boolean settingsShown = (Boolean) settingsVisible.getValue();
               S0_2 hostsHolder = this.knownHosts;
               if (settingsShown) {
                  composer.T(-1536625106);
                  FormState form = (FormState) formHolder.getValue();
                  List hosts = (List) hostsHolder.getValue();
                  boolean busy = (Boolean) this.settingsBusy.getValue();
                  composer.T(-1536618911);
                  DeviceStatus status = this.deviceStatus;
                  boolean statusChanged = composer.h(status);
                  Object rememberedFirst = composer.J();
                  // Both StatusUpdater callbacks depend only on deviceStatus. They differ by the
                  // int 0 or 1 and are stored in separate slots.
                  if (statusChanged || rememberedFirst == empty) {
                     rememberedFirst = new StatusUpdater(status, 0);
                     composer.d0(rememberedFirst);
                  }
                  
                  u2.c_2 onFirstChange = (u2.c_2) rememberedFirst;
                  composer.p(false);
                  composer.T(-1536617046);
                  boolean statusChangedAgain = composer.h(status);
                  Object rememberedSecond = composer.J();
                  if (statusChangedAgain || rememberedSecond == empty) {
                     rememberedSecond = new StatusUpdater(status, 1);
                     composer.d0(rememberedSecond);
                  }
                  
                  u2.c_2 onSecondChange = (u2.c_2) rememberedSecond;
                  composer.p(false);
                  composer.T(-1536614756);
                  c.i_2 launcher = this.settingsLauncher;
                  boolean launcherChanged = composer.h(launcher);
                  Object rememberedLaunch = composer.J();
                  if (launcherChanged || rememberedLaunch == empty) {
                     rememberedLaunch = new PermissionLauncher(launcher, 1);
                     composer.d0(rememberedLaunch);
                  }
                  
                  u2.a_2 onLaunch = (u2.a_2) rememberedLaunch;
                  composer.p(false);
                  composer.T(-1536612132);
                  // Both BooleanStateSetter callbacks, 0 here and 1 on the connection screen, wrap
                  // the same showSettings holder. Each is rebuilt when f returns true for it.
                  boolean visibleChanged = composer.f(settingsVisible);
                  Object rememberedClose = composer.J();
                  if (visibleChanged || rememberedClose == empty) {
                     rememberedClose = new BooleanStateSetter(settingsVisible, 0);
                     composer.d0(rememberedClose);
                  }
                  
                  u2.a_2 onClose = (u2.a_2) rememberedClose;
                  composer.p(false);
                  ComposeScreens.settingsScreen(form, hosts, busy, onFirstChange, onSecondChange, onLaunch, onClose, composer, 3072);
                  composer.p(false);
               } else {
                  composer.T(-1536608576);
                  List discovered = (List) this.discoveredHosts.getValue();
                  List hosts = (List) hostsHolder.getValue();
                  boolean isScanning = (Boolean) this.scanning.getValue();
                  String ip = (String) this.ipText.getValue();
                  boolean connected = state instanceof ConnectedState;
                  // connectedHost stays null unless the state is a ConnectedState, so the
                  // connection screen gets null in every other state.
                  String connectedHost = null;
                  ConnectedState connectedState;
                  if (connected) {
                     connectedState = (ConnectedState) state;
                  } else {
                     connectedState = null;
                  }
                  
                  if (connectedState != null) {
                     connectedHost = connectedState.host;
                  }
                  
                  // ResultHandler 1, 2, 3 and ShortcutAction 2, 3 capture only the activity. Each
                  // is rebuilt when h(activity) returns true, or on an empty slot.
                  composer.T(-1536601651);
                  boolean changedFirst = composer.h(activity);
                  Object rememberedFirst = composer.J();
                  if (changedFirst || rememberedFirst == empty) {
                     rememberedFirst = new ResultHandler(activity, 1);
                     composer.d0(rememberedFirst);
                  }
                  
                  u2.c_2 onFirstResult = (u2.c_2) rememberedFirst;
                  composer.p(false);
                  composer.T(-1536596098);
                  boolean changedSecond = composer.h(activity);
                  Object rememberedSecond = composer.J();
                  if (changedSecond || rememberedSecond == empty) {
                     rememberedSecond = new ResultHandler(activity, 2);
                     composer.d0(rememberedSecond);
                  }
                  
                  u2.c_2 onSecondResult = (u2.c_2) rememberedSecond;
                  composer.p(false);
                  composer.T(-1536590168);
                  boolean changedThird = composer.h(activity);
                  Object rememberedThird = composer.J();
                  if (changedThird || rememberedThird == empty) {
                     rememberedThird = new ShortcutAction(activity, 2);
                     composer.d0(rememberedThird);
                  }
                  
                  u2.a_2 onShortcut = (u2.a_2) rememberedThird;
                  composer.p(false);
                  composer.T(-1536585877);
                  boolean changedFourth = composer.h(activity);
                  Object rememberedFourth = composer.J();
                  if (changedFourth || rememberedFourth == empty) {
                     rememberedFourth = new ResultHandler(activity, 3);
                     composer.d0(rememberedFourth);
                  }
                  
                  u2.c_2 onThirdResult = (u2.c_2) rememberedFourth;
                  composer.p(false);
                  composer.T(-1536579282);
                  c.i_2 launcher = this.connectLauncher;
                  boolean launcherChanged = composer.h(launcher);
                  Object rememberedLaunch = composer.J();
                  if (launcherChanged || rememberedLaunch == empty) {
                     rememberedLaunch = new PermissionLauncher(launcher, 2);
                     composer.d0(rememberedLaunch);
                  }
                  
                  u2.a_2 onLaunch = (u2.a_2) rememberedLaunch;
                  composer.p(false);
                  composer.T(-1536562949);
                  boolean visibleChanged = composer.f(settingsVisible);
                  Object rememberedOpen = composer.J();
                  if (visibleChanged || rememberedOpen == empty) {
                     rememberedOpen = new BooleanStateSetter(settingsVisible, 1);
                     composer.d0(rememberedOpen);
                  }
                  
                  u2.a_2 onOpenSettings = (u2.a_2) rememberedOpen;
                  composer.p(false);
                  composer.T(-1536561080);
                  Object rememberedClick = composer.J();
                  // ClickAction(9) takes no field, so it is built once for an empty slot and then
                  // reused.
                  if (rememberedClick == empty) {
                     rememberedClick = new ClickAction(9);
                     composer.d0(rememberedClick);
                  }
                  
                  u2.a_2 onClick = (u2.a_2) rememberedClick;
                  composer.p(false);
                  composer.T(-1536558681);
                  boolean changedLast = composer.h(activity);
                  Object rememberedLast = composer.J();
                  if (changedLast || rememberedLast == empty) {
                     rememberedLast = new ShortcutAction(activity, 3);
                     composer.d0(rememberedLast);
                  }
                  
                  u2.a_2 onLastShortcut = (u2.a_2) rememberedLast;
                  composer.p(false);
                  // Arguments follow the screen's parameter order: lists, scan flag, typed IP,
                  // connected host, then callbacks. Swapping two callbacks of the same type would
                  // still compile.
                  ComposeScreens.connectionScreen(discovered, hosts, isScanning, ip, connectedHost, onFirstResult, onSecondResult, onShortcut, onThirdResult, onLaunch, onOpenSettings, onClick, onLastShortcut, composer, 0, 48);
                  composer.p(false);
               }
            } else {
               composer.T(-1536639915);
               // Config and battery are read fresh on each pass before the stream screen.
               StreamConfig config = (StreamConfig) this.streamConfig.getValue();
               BatteryInfo battery = (BatteryInfo) this.batteryInfo.getValue();
               // Both flags come from the one FormState holder, read once per flag.
               boolean mirrorEnabled = ((FormState) formHolder.getValue()).mirrorEnabled;
               boolean audioEnabled = ((FormState) formHolder.getValue()).audioEnabled;
               composer.T(-1536632377);
               Object rememberedFirst = composer.J();
               if (rememberedFirst == empty) {
                  rememberedFirst = new ClickAction(7);
                  composer.d0(rememberedFirst);
               }
               
               u2.a_2 onFirstClick = (u2.a_2) rememberedFirst;
               composer.p(false);
               composer.T(-1536630202);
               Object rememberedSecond = composer.J();
               if (rememberedSecond == empty) {
                  rememberedSecond = new ClickAction(8);
                  composer.d0(rememberedSecond);
               }
               
               u2.a_2 onSecondClick = (u2.a_2) rememberedSecond;
               composer.p(false);
               composer.T(-1536628057);
               boolean activityChanged = composer.h(activity);
               Object rememberedShortcut = composer.J();
               if (activityChanged || rememberedShortcut == empty) {
                  rememberedShortcut = new ShortcutAction(activity, 1);
                  composer.d0(rememberedShortcut);
               }
               
               u2.a_2 onShortcut = (u2.a_2) rememberedShortcut;
               composer.p(false);
               ComposeUtils.streamScreen(state, config, battery, mirrorEnabled, audioEnabled, onFirstClick, onSecondClick, onShortcut, composer, 1769472);
               composer.p(false);
            }
         }
      }
      
      return i2.w_2.a;
   }
}
