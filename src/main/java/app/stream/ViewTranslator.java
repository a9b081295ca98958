/*
 * Connects platform view translation, available from API 31, to a tree of nodes reached through
 * formGroup. buildRequests turns the text of each requested virtual node into a
 * ViewTranslationRequest for the consumer. dispatchResponses later writes translated text back on
 * the main thread by invoking an action stored on the matching node. In both directions the node
 * is found by narrowing the long virtual id to int.
 */
package app.stream;

import A0.h_2;
import A0.o_2;
import A0.r_2;
import A0.u_2;

import C0.g_2;

import D0.m_2;

import android.os.Build;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

import java.util.List;
import java.util.function.Consumer;

import u0.N0_2;

import v2.i_2;

public final class ViewTranslator {
    public static final ViewTranslator INSTANCE = new ViewTranslator();

    public static void applyTranslations(d_2 formGroup, LongSparseArray longSparseArray) {
        // Each entry is handled on its own. A missing response, value, text, node, action or
        // function skips that entry silently.
        for (int i = 0; i < longSparseArray.size(); i++) {
            long keyAt = longSparseArray.keyAt(i);
            ViewTranslationResponse viewTranslationResponse = (ViewTranslationResponse) longSparseArray.get(keyAt);
            if (viewTranslationResponse != null) {
                TranslationResponseValue value = m_2.f(viewTranslationResponse);
                if (value != null) {
                    CharSequence text = value.getText();
                    if (text != null) {
                        N0_2 nodeWithBounds = (N0_2) formGroup.f().f((int) keyAt);
                        if (nodeWithBounds != null) {
                            o_2 node = nodeWithBounds.a;
                            if (node != null) {
                                u_2 key = h_2.j;
                                A0.a_2 action = (A0.a_2) node.d.d.get(key);
                                if (action != null) {
                                    u2.c_2 function = (u2.c_2) action.b;
                                    if (function != null) {
                                        // The translated text is wrapped in a g_2 and passed to
                                        // the node's action; the Boolean it returns is not used.
                                        Boolean handled = (Boolean) function.i(new g_2(text.toString(), null, 6));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void dispatchResponses(d_2 formGroup, LongSparseArray<ViewTranslationResponse> longSparseArray) {
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        // On the main thread the responses are applied at once. From any other thread they are
        // posted to formGroup.d as a StreamTask of kind 0.
        if (i_2.a(Looper.getMainLooper().getThread(), Thread.currentThread())) {
            applyTranslations(formGroup, longSparseArray);
        } else {
            formGroup.d.post(new StreamTask(formGroup, 0, longSparseArray));
        }
    }

    public final void buildRequests(d_2 formGroup, long[] virtualIds, int[] supportedFormats, Consumer<ViewTranslationRequest> consumer) {
        for (long id : virtualIds) {
            // The long id is narrowed to int for the lookup, the same way applyTranslations does
            // it.
            N0_2 nodeWithBounds = (N0_2) formGroup.f().f((int) id);
            if (nodeWithBounds != null) {
                o_2 node = nodeWithBounds.a;
                if (node != null) {
                    m_2.k();
                    ViewTranslationRequest.Builder builder = m_2.g(formGroup.d.getAutofillId(), node.g);
                    u_2 key = r_2.u;
                    List list = (List) node.d.d.get(key);
                    // Nodes with no text list produce no request, so the consumer may receive
                    // fewer requests than there are ids.
                    if (list != null) {
                        // The node's text entries joined by newlines.
                        String joined = x2.a_2.D(list, "\n");
                        if (joined != null) {
                            m_2.s(builder, TranslationRequestValue.forText(new g_2(joined, null, 6)));
                            consumer.accept(builder.build());
                        }
                    }
                }
            }
        }
    }
}
