package app.probe;

import A.k_2;

import C0.K_2;

import F.B_2;
import F.D;
import F.H0_2;
import F.N0_2;
import F.O0_2;
import F.q0;

import I.T0_2;
import I.n0_2;
import I.p_2;

import U.f_2;
import U.l_2;
import U.o_2;

import app.actions.ContextAction;
import app.ui.ComposeUtils;
import app.localization.Localizer;

import android.content.Context;
import android.os.Build;

import com.torbevio.app.MainActivity;

import pcam.pairing.PairedPc;

import app.ui2.AppTheme;
import app.ui2.SettingsContent;

import i2.w_2;

import java.util.Locale;

import r.M_2;
import r.N_2;
import r.O_2;
import r.j_2;
import r.t_2;
import r.v_2;

import t0.i_2;

import u2.e_2;

/**
 * Each index selects one composable body. Index 0 draws the main screen for a MainActivity and 1
 * draws a button whose click is the captured u2.a_2. Index 2 draws the language section for a
 * Context, and any other value draws a forget prompt for a PairedPc. captured must match the
 * index, or the cast throws.
 */
public final class UiContent implements e_2 {
    @Override
    public final Object h(Object composerArg, Object changedArg) {

        w_2 unit = w_2.a;
        switch (index) {
            case 0:
                p_2 composer = (p_2) composerArg;
                // Content is drawn unless the low two bits of changedArg equal 2 and composer.A()
                // returns true, in which case only composer.O() runs. A value of 6 takes that path
                // too, since 6 & 3 is 2. The other branches use the same test.
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer.A()) {
                    ComposeUtils.MainScreen((MainActivity) captured, composer, 0);
                } else {
                    composer.O();
                }
                break;
            case 1:
                p_2 composer2 = (p_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer2.A()) {
                    Q.a_2 buttonContent = AppTheme.actionButtonContent;
                    q0.h((u2.a_2) captured, null, false, null, null, null, null, null, null, buttonContent, composer2, 805306368, 510);
                } else {
                    composer2.O();
                }
                break;
            case 2:
                p_2 composer3 = (p_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer3.A()) {
                    f_2 pad = U.b_2.n;
                    l_2 modifier = l_2.a;

                    N_2 rowMeasurePolicy = M_2.a(j_2.a, pad, composer3, 48);

                    int rowKeyHash = composer3.P;
                    n0_2 uiLocale = composer3.m();

                    o_2 compositionNodeFactory = U.a_2.d(composer3, modifier);
                    t0.j_2.c.getClass();
                    t0.n_2 nodeFactory = i_2.b;
                    composer3.X();

                    if (composer3.O) {
                        composer3.l(nodeFactory);
                    } else {
                        composer3.g0();
                    }

                    t0.h_2 textDirStart = i_2.e;
                    I.d_2.P(composer3, rowMeasurePolicy, textDirStart);

                    t0.h_2 textDirEnd = i_2.d;
                    I.d_2.P(composer3, uiLocale, textDirEnd);

                    t0.h_2 rowTextStartTag = i_2.f;
                    if (composer3.O || !v2.i_2.a(composer3.J(), rowKeyHash)) {
                        k_2.l(rowKeyHash, composer3, rowKeyHash, rowTextStartTag);
                    }

                    t0.h_2 columnTextEndTag = i_2.c;
                    I.d_2.P(composer3, compositionNodeFactory, columnTextEndTag);

                    // The inner group repeats the outer sequence with the same four i_2 tags in
                    // the same order. Keep both sequences in step when editing either one.
                    o_2 emptyStateMarker = O_2.a();
                    v_2 rowVerticalPaddingTag = t_2.a(j_2.c, U.b_2.o, composer3, 0);

                    int columnKeyHash = composer3.P;
                    n0_2 movableMarker = composer3.m();
                    o_2 uiContentKeyTag = U.a_2.d(composer3, emptyStateMarker);

                    composer3.X();
                    if (composer3.O) {
                        composer3.l(nodeFactory);
                    } else {
                        composer3.g0();
                    }

                    I.d_2.P(composer3, rowVerticalPaddingTag, textDirStart);
                    I.d_2.P(composer3, movableMarker, textDirEnd);

                    if (composer3.O || !v2.i_2.a(composer3.J(), columnKeyHash)) {
                        k_2.l(columnKeyHash, composer3, columnKeyHash, rowTextStartTag);
                    }

                    I.d_2.P(composer3, uiContentKeyTag, columnTextEndTag);

                    Object translations = Localizer.translations;

                    // Only a default language of exactly "es" shows Español. Every other language
                    // shows English, including languages the app has no text for.
                    String languageName = v2.i_2.a(Locale.getDefault().getLanguage(), "es") ? "Español" : "English";

                    T0_2 compositionLocal = O0_2.a;

                    N0_2 typography = (N0_2) composer3.k(compositionLocal);

                    H0_2.b(languageName, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, typography.h, composer3, 0, 0, 65534);

                    String localeHint = Localizer.translate("La app usa el idioma del teléfono (español o inglés).");

                    K_2 statusTextStyle = ((N0_2) composer3.k(compositionLocal)).k;
                    H0_2.b(localeHint, null, ((B_2) composer3.k(D.a)).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, statusTextStyle, composer3, 0, 0, 65530);
                    composer3.p(true);
                    composer3.T(-1611517636);
                    // Per-app language settings exist from Android 13 on
                    if (Build.VERSION.SDK_INT >= 33) {
                        composer3.T(-1611515204);
                        Context context = (Context) captured;
                        // A new ContextAction is created only when composer3.h(context) returns
                        // true or the stored value equals I.l_2.a. Otherwise the stored value is
                        // reused as onClick.
                        boolean changed = composer3.h(context);
                        Object next = composer3.J();
                        if (changed || next == I.l_2.a) {
                            next = new ContextAction(5, context);
                            composer3.d0(next);
                        }
                        u2.a_2 onClick = (u2.a_2) next;
                        composer3.p(false);
                        q0.h(onClick, null, false, null, null, null, null, null, null, SettingsContent.languageButtonContent, composer3, 805306368, 510);
                    }
                    composer3.p(false);
                    composer3.p(true);
                } else {
                    composer3.O();
                }
                break;
            default:
                p_2 composer4 = (p_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer4.A()) {

                    Object translations3 = Localizer.translations;
                    // The paired PC's name is passed as the argument for the {0} placeholder.
                    String formatted = Localizer.format("¿Olvidar {0}?", ((PairedPc) captured).name);
                    H0_2.b(formatted, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 0, 0, 131070);
                } else {
                    composer4.O();
                }
                break;
        }
        return unit;
    }

    public final int index;
    public final Object captured;
    public UiContent(int index, Object captured) {
        this.index = index;
        this.captured = captured;
    }
}
