/*
 * Turns Spanish UI strings into the text shown to the user. translate reads the phone language
 * from the default locale; on any language other than Spanish it looks the Spanish key up in a
 * fixed Spanish-to-English table and falls back to the key itself. format builds on translate: it
 * looks the text up first and only then fills numbered {n} placeholders with arguments, so callers
 * must pass the Spanish text with its placeholders still unfilled. Every member is static and the
 * table is built once when the class loads, so no setup or call order is needed.
 */
package app.localization;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Locale;
import java.util.Map;

/**
 * Declared abstract yet holds only static members, so callers use it through the class name and
 * never create an instance. Several keys share one translation: "Transmisión" and "Transmitiendo"
 * both become "Streaming", so English output cannot be mapped back to a single key.
 */
public abstract class Localizer {

    /* Spanish source text mapped to its English translation. */
    public static final Map<String, String> TRANSLATIONS = MapsKt.mapOf(new Pair("Abre PhoneCam Pro en el PC y verifica que ambos estén en la misma red Wi-Fi.", "Open PhoneCam Pro on the PC and make sure both are on the same Wi-Fi network."), new Pair("Abrir ajustes", "Open settings"), new Pair("Ajustes", "Settings"), new Pair("Android no permitió iniciar la transmisión en segundo plano. Abre la app e inténtalo de nuevo.", "Android didn't allow the stream to start in the background. Open the app and try again."), new Pair("Buscando PCs…", "Looking for PCs…"), new Pair("Caliente", "Hot"), new Pair("Cambiar", "Change"), new Pair("Cambiar lente", "Switch lens"), new Pair("Cancelar", "Cancel"), new Pair("Cerrar", "Close"), new Pair("Comprueba que el PC muestra exactamente el mismo número antes de conectar.", "Check that the PC shows exactly the same number before connecting."), new Pair("Conecta el cable con la depuración USB activada", "Connect the cable with USB debugging turned on"), new Pair("Conectado a {0}", "Connected to {0}"), new Pair("Conectando a {0}…", "Connecting to {0}…"), new Pair("Conectar a {0}", "Connect to {0}"), new Pair("Conectar por IP", "Connect by IP"), new Pair("Conectar", "Connect"), new Pair("Código {0} — confírmalo también en el PC", "Code {0} — confirm it on the PC too"), new Pair("Desactívala para ahorrar batería y temperatura", "Turn it off to save battery and reduce heat"), new Pair("Descartados: {0}", "Dropped: {0}"), new Pair("Desconectar", "Disconnect"), new Pair("Dirección no válida.", "Invalid address."), new Pair("El PC cerró la conexión.", "The PC closed the connection."), new Pair("El PC no respondió a tiempo.", "The PC didn't respond in time."), new Pair("El PC puede pedir el audio del teléfono", "The PC can request the phone's audio"), new Pair("El PC rechazó la autenticación. Olvida el PC en Ajustes y vuelve a emparejar.", "The PC rejected the authentication. Forget the PC in Settings and pair again."), new Pair("El PC rechazó la conexión: abre PhoneCam Pro en el PC.", "The PC refused the connection: open PhoneCam Pro on the PC."), new Pair("El código QR no es de PhoneCam Pro o ya no es válido.", "The QR code isn't from PhoneCam Pro or is no longer valid."), new Pair("El emparejamiento fue rechazado en el PC.", "Pairing was rejected on the PC."), new Pair("El permiso de cámara está bloqueado. Actívalo en Ajustes > Aplicaciones > PhoneCam Pro > Permisos.", "Camera permission is blocked. Turn it on in Settings > Apps > PhoneCam Pro > Permissions."), new Pair("El teléfono está muy caliente. Considera bajar la resolución o los fps desde el PC, quitar la funda o usar la pantalla negra.", "The phone is very hot. Consider lowering the resolution or fps from the PC, removing the case or using the black screen."), new Pair("Emparejado", "Paired"), new Pair("Emparejados (no detectados ahora)", "Paired (not detected now)"), new Pair("Emparejar con", "Pair with"), new Pair("En esa dirección responde otro PC.", "A different PC answers at that address."), new Pair("Error de comunicación con el PC ({0}).", "Communication error with the PC ({0})."), new Pair("Error de seguridad durante el emparejamiento. Inténtalo de nuevo.", "Security error during pairing. Try again."), new Pair("Escanea el código QR que muestra PhoneCam Pro en el PC", "Scan the QR code shown by PhoneCam Pro on the PC"), new Pair("Escanear código QR", "Scan QR code"), new Pair("Escribe la dirección que muestra PhoneCam Pro en el PC.", "Enter the address shown by PhoneCam Pro on the PC."), new Pair("Esperando la confirmación en el PC…", "Waiting for confirmation on the PC…"), new Pair("Esperando que el PC inicie el video. Abre una app de videollamada o PhoneCam Pro en el PC.", "Waiting for the PC to start the video. Open a video call app or PhoneCam Pro on the PC."), new Pair("Este teléfono ya no está emparejado con el PC. Vuelve a emparejar.", "This phone is no longer paired with the PC. Pair again."), new Pair("Este teléfono", "This phone"), new Pair("Guardar nombre", "Save name"), new Pair("Idioma", "Language"), new Pair("IP del PC (ej. 192.168.1.20)", "PC IP (e.g. 192.168.1.20)"), new Pair("Intentar conectar", "Try to connect"), new Pair("La app usa el idioma del teléfono (español o inglés).", "The app uses the phone's language (English or Spanish)."), new Pair("La conexión fue alterada (verificación de integridad fallida).", "The connection was tampered with (integrity check failed)."), new Pair("La conexión por cable tiene la menor latencia", "The cable connection has the lowest latency"), new Pair("La transmisión se reanudará automáticamente.", "Streaming will resume automatically."), new Pair("Linterna", "Flashlight"), new Pair("Mantener la pantalla encendida", "Keep the screen on"), new Pair("Mientras se transmite con la app abierta", "While streaming with the app open"), new Pair("Mostrar vista previa", "Show preview"), new Pair("Muy caliente", "Very hot"), new Pair("No hay conexión USB con el PC: conecta el cable, activa la depuración USB y abre PhoneCam Pro en el PC.", "No USB connection with the PC: connect the cable, turn on USB debugging and open PhoneCam Pro on the PC."), new Pair("No se encontró el PC: verifica que ambos estén en la misma red Wi-Fi.", "The PC wasn't found: make sure both are on the same Wi-Fi network."), new Pair("No se pudo conectar con el PC.", "Couldn't connect to the PC."), new Pair("No se pudo verificar la identidad del PC (código QR caducado o conexión no confiable). Genera un QR nuevo.", "Couldn't verify the PC's identity (expired QR code or untrusted connection). Generate a new QR code."), new Pair("Nombre del dispositivo", "Device name"), new Pair("Normal", "Normal"), new Pair("Olvidar", "Forget"), new Pair("PCs emparejados", "Paired PCs"), new Pair("PCs en tu red", "PCs on your network"), new Pair("Pantalla negra", "Black screen"), new Pair("Para volver a conectar tendrás que emparejar de nuevo con el código o el QR.", "To connect again you'll have to pair again with the code or the QR code."), new Pair("Permite el acceso a la cámara", "Allow camera access"), new Pair("Permitir audio del micrófono", "Allow microphone audio"), new Pair("Permitir cámara", "Allow camera"), new Pair("PhoneCam Pro envía el video de la cámara directamente a tu PC por Wi-Fi o USB, sin pasar por internet. El micrófono es opcional (solo si el PC pide audio) y las notificaciones muestran que la transmisión está activa.", "PhoneCam Pro sends the camera video straight to your PC over Wi-Fi or USB, without going through the internet. The microphone is optional (only if the PC asks for audio) and notifications show that streaming is active."), new Pair("PhoneCam Pro {0} · Conexión cifrada de extremo a extremo (AES-256-GCM), solo red local o USB.", "PhoneCam Pro {0} · End-to-end encrypted connection (AES-256-GCM), local network or USB only."), new Pair("Reconectando con {0}…", "Reconnecting to {0}…"), new Pair("Requiere el permiso de micrófono", "Requires microphone permission"), new Pair("Si ambos están en la misma red, revisa que el Firewall de Windows permita PhoneCam Pro (puerto TCP 47810).", "If both are on the same network, check that Windows Firewall allows PhoneCam Pro (TCP port 47810)."), new Pair("Tibio", "Warm"), new Pair("Todavía no hay PCs emparejados.", "No paired PCs yet."), new Pair("Transmisión", "Streaming"), new Pair("Transmitiendo · toca dos veces para salir", "Streaming · double-tap to exit"), new Pair("Transmitiendo", "Streaming"), new Pair("Tu teléfono como webcam para el PC", "Your phone as a webcam for your PC"), new Pair("USB conectado", "USB connected"), new Pair("Versión incompatible: actualiza PhoneCam Pro en el teléfono y en el PC.", "Incompatible version: update PhoneCam Pro on the phone and on the PC."), new Pair("Vista previa desactivada", "Preview off"), new Pair("Volver", "Back"), new Pair("¿Olvidar {0}?", "Forget {0}?"), new Pair("Última dirección: {0}", "Last address: {0}"), new Pair("Escanear QR", "Scan QR"), new Pair("Buscando PCs en tu red…", "Looking for PCs on your network…"), new Pair("Nombre del teléfono", "Phone name"), new Pair("Guardar", "Save"), new Pair("Enviar el micrófono del teléfono al PC", "Send the phone's microphone to the PC"), new Pair("Aún no tienes PCs emparejados.", "You have no paired PCs yet."), new Pair("No podrá reconectar sin volver a emparejar.", "It won't reconnect without pairing again."), new Pair("Conectar por USB", "Connect by USB"), new Pair("Detener", "Stop"));

    /* Translates the key and replaces each {n} placeholder with the n-th argument. */
    public static String format(String key, Object... args) {
        // Translation happens before substitution, so the lookup sees the untouched key such as
        // "Conectado a {0}". Filling the arguments first would give text like "Conectado a
        // Laptop", which is not in the table and would stay Spanish.
        String result = translate(key);
        // With no arguments the loop is skipped and the result is just the translation. Extra
        // arguments whose {n} does not occur change nothing. A {n} with no matching argument stays
        // in the text literally.
        for (int i = 0; i < args.length; i++) {
            // For i = 0 this yields "{0}". Starting with the String "{" makes the later char join
            // as text rather than be added as a number.
            String placeholder = "{" + i + '}';
            Object arg = args[i];
            // A null argument, or one whose toString returns null, is inserted as an empty string.
            // For example, format("Conectar a {0}", (Object) null) gives "Connect to " on an
            // English device.
            String value = arg != null ? arg.toString() : null;
            if (value == null) {
                value = "";
            }
            // Replaces every occurrence and matches case exactly, which is what the false flag
            // means. Substitution works on the already changed string in index order, so an
            // argument whose text contains "{1}" is itself replaced when i reaches 1. Example:
            // format("Conectado a {0}", "Laptop") on an English device first becomes "Connected to
            // {0}" and then "Connected to Laptop".
            result = StringsKt.replace(result, placeholder, value, false);
        }
        // The result is always a non-null String, since the lookup falls back to the key and null
        // arguments become empty text.
        return result;
    }

    /* Spanish keys are returned as they are on Spanish devices, English text elsewhere. */
    public static String translate(String key) {
        // The default locale is read on every call, so a later change to it takes effect on the
        // next call without rebuilding anything. areEqual compares the language codes even if one
        // is null. Any language code other than "es", such as "en" or "fr", takes the translation
        // path.
        if (!Intrinsics.areEqual(Locale.getDefault().getLanguage(), "es")) {
            // A key only matches if it is exactly the same Spanish text, including accents, "…" and
            // final punctuation.
            String translated = TRANSLATIONS.get(key);
            // A miss returns null and falls through to return the Spanish key. Text that is absent
            // from the table, or English text passed as a key, is therefore shown unchanged rather
            // than causing an error.
            if (translated != null) {
                return translated;
            }
        }
        // Reached on Spanish devices without any table lookup, and on other devices whenever the
        // key is not in the table.
        return key;
    }
}
