/*
 * Composable bodies chosen by index, each given one captured object. invoke receives the Composer
 * and the changed flags as a Number, and either emits content or skips the whole group. The
 * language branch builds a Row holding a weighted Column of two texts and, on newer devices, a
 * settings button, emitting the Compose UI nodes directly through the Composer. Each
 * startReusableNode there pairs with an endNode and each startReplaceGroup with an
 * endReplaceGroup, in nested order, so that nesting must be kept when editing.
 */
package app.probe;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;

import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.ProvidableCompositionLocal;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.TextStyle;

import app.actions.ContextAction;
import app.ui.ComposeUtils;
import app.localization.Localizer;

import android.content.Context;
import android.os.Build;

import com.torbevio.app.MainActivity;

import pcam.pairing.PairedPc;

import app.ui2.AppTheme;
import app.ui2.Material;
import app.ui2.SettingsContent;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each index selects one composable body. Index 0 draws the main screen for a MainActivity and 1
 * draws a button whose click is the captured Function0. Index 2 draws the language section for a
 * Context, and any other value draws a forget prompt for a PairedPc. captured must match the
 * index, or the cast throws.
 */
public final class UiContent implements Function2 {
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {

        // Every branch returns Unit, whether it drew content or skipped.
        Unit unit = Unit.INSTANCE;
        switch (index) {
            case 0:
                Composer composer = (Composer) composerArg;
                // Content is drawn unless the low two bits of changedArg equal 2 and composer.getSkipping()
                // returns true, in which case only composer.skipToGroupEnd() runs. A value of 6 takes that path
                // too, since 6 & 3 is 2. The other branches use the same test.
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer.getSkipping()) {
                    // Passes 0 as MainScreen's own flags instead of forwarding changedArg.
                    ComposeUtils.MainScreen((MainActivity) captured, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            case 1:
                Composer composer2 = (Composer) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer2.getSkipping()) {
                    Function3 buttonContent = AppTheme.actionButtonContent;
                    // The captured Function0 is passed as onClick, and
                    // AppTheme.actionButtonContent as the button's content.
                    ButtonKt.Button((Function0) captured, null, false, null, null, null, null, null, null, buttonContent, composer2, 805306368, 510);
                } else {
                    composer2.skipToGroupEnd();
                }
                break;
            case 2:
                Composer composer3 = (Composer) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer3.getSkipping()) {
                    // Row with start arrangement and vertically centred children, whose node setup
                    // is written out step by step below instead of calling Row.
                    Alignment.Vertical centerVertically = Alignment.Companion.getCenterVertically();
                    Modifier modifier = Modifier.Companion;

                    MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), centerVertically, composer3, 48);

                    // The key hash and composition locals are read before the node opens, then
                    // written into it by the setters below.
                    int rowKeyHash = composer3.getCompoundKeyHash();
                    CompositionLocalMap rowLocals = composer3.getCurrentCompositionLocalMap();

                    Modifier rowModifier = ComposedModifierKt.materializeModifier(composer3, modifier);
                    ComposeUiNode.Companion.getClass();
                    Function0 nodeFactory = ComposeUiNode.Companion.getConstructor();
                    // When inserting, a fresh node is built with the ComposeUiNode constructor; on
                    // recomposition the existing node is reused. This start is closed by the last
                    // endNode of this branch.
                    composer3.startReusableNode();

                    if (composer3.getInserting()) {
                        composer3.createNode(nodeFactory);
                    } else {
                        composer3.useNode();
                    }

                    Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
                    // The four setters are applied in the order measure policy, locals, key hash,
                    // modifier.
                    Material.set(composer3, rowMeasurePolicy, setMeasurePolicy);

                    Function2 setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
                    Material.set(composer3, rowLocals, setLocals);

                    Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
                    // The key hash is written only on insertion or when it differs from the
                    // remembered one, e.g. recomposing with an unchanged hash skips the apply
                    // call.
                    if (composer3.getInserting() || !Intrinsics.areEqual(composer3.rememberedValue(), rowKeyHash)) {
                        composer3.updateRememberedValue(rowKeyHash); composer3.apply(rowKeyHash, setKeyHash);
                    }

                    Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
                    Material.set(composer3, rowModifier, setModifier);

                    // The inner group repeats the outer sequence with the same four ComposeUiNode setters in
                    // the same order. Keep both sequences in step when editing either one.
                    Modifier weighted = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true);
                    // Top arrangement and start alignment stack the two texts vertically, flush to
                    // the start edge.
                    MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer3, 0);

                    int columnKeyHash = composer3.getCompoundKeyHash();
                    CompositionLocalMap columnLocals = composer3.getCurrentCompositionLocalMap();
                    Modifier columnModifier = ComposedModifierKt.materializeModifier(composer3, weighted);

                    // Inner Column node, closed by the endNode after the two texts.
                    composer3.startReusableNode();
                    if (composer3.getInserting()) {
                        composer3.createNode(nodeFactory);
                    } else {
                        composer3.useNode();
                    }

                    Material.set(composer3, columnMeasurePolicy, setMeasurePolicy);
                    Material.set(composer3, columnLocals, setLocals);

                    if (composer3.getInserting() || !Intrinsics.areEqual(composer3.rememberedValue(), columnKeyHash)) {
                        composer3.updateRememberedValue(columnKeyHash); composer3.apply(columnKeyHash, setKeyHash);
                    }

                    Material.set(composer3, columnModifier, setModifier);

                    // Only the language code decides the label: "es" gives Español and any other
                    // code, e.g. "fr", gives English. This label is not passed through Localizer.
                    String languageName = Intrinsics.areEqual(Locale.getDefault().getLanguage(), "es") ? "Español" : "English";

                    ProvidableCompositionLocal compositionLocal = TypographyKt.getLocalTypography();

                    // Typography comes from LocalTypography and is read again for the hint style.
                    Typography typography = (Typography) composer3.consume(compositionLocal);

                    Material.Text(languageName, 0L, typography.getTitleMedium(), composer3, 0);

                    String localeHint = Localizer.translate("La app usa el idioma del teléfono (español o inglés).");

                    TextStyle hintStyle = ((Typography) composer3.consume(compositionLocal)).getBodyMedium();
                    // The hint uses the body style and the on-surface-variant colour of the
                    // current ColorScheme.
                    Material.Text(localeHint, Material.onSurfaceVariant((ColorScheme) composer3.consume(ColorSchemeKt.getLocalColorScheme())), hintStyle, composer3, 0);
                    // Closing the Column here places the button beside it in the Row, not under
                    // the texts.
                    composer3.endNode();
                    // This group encloses the SDK check, so emitting the button or not changes
                    // content only inside it.
                    composer3.startReplaceGroup(-1611517636);
                    // Per-app language settings exist from Android 13 on
                    if (Build.VERSION.SDK_INT >= 33) {
                        composer3.startReplaceGroup(-1611515204);
                        Context context = (Context) captured;
                        // A new ContextAction is created only when composer3.changedInstance(context) returns
                        // true or the slot is empty. Otherwise the stored value is
                        // reused as onClick.
                        boolean changed = composer3.changedInstance(context);
                        Object next = composer3.rememberedValue();
                        if (changed || next == Composer.Companion.getEmpty()) {
                            next = new ContextAction(5, context);
                            composer3.updateRememberedValue(next);
                        }
                        Function0 onClick = (Function0) next;
                        composer3.endReplaceGroup();
                        // onClick is the remembered ContextAction, and
                        // SettingsContent.languageButtonContent draws the label.
                        ButtonKt.Button(onClick, null, false, null, null, null, null, null, null, SettingsContent.languageButtonContent, composer3, 805306368, 510);
                    }
                    composer3.endReplaceGroup();
                    // Closes the Row node opened at the start of this branch.
                    composer3.endNode();
                } else {
                    composer3.skipToGroupEnd();
                }
                break;
            default:
                Composer composer4 = (Composer) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer4.getSkipping()) {

                    // pcName is the single argument for the {0} placeholder in the template.
                    String formatted = Localizer.format("¿Olvidar {0}?", ((PairedPc) captured).pcName);
                    // Passes 0L and null where the language texts pass a colour and a style.
                    Material.Text(formatted, 0L, null, composer4, 0);
                } else {
                    composer4.skipToGroupEnd();
                }
                break;
        }
        return unit;
    }

    /**
     * Both fields are final, so one instance always draws the same branch with the same object.
     */
    public final int index;
    public final Object captured;
    public UiContent(int index, Object captured) {
        this.index = index;
        this.captured = captured;
    }
}
