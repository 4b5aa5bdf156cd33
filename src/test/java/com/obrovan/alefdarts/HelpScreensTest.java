package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class HelpScreensTest extends AppTestBase {
    private HelpActivity openHelp() {
        startHome(null, null);
        return click(home, R.id.hbtn, HelpActivity.class);
    }

    @Test
    public void helpButtonsOpenTheirScreens() {
        HelpActivity help = openHelp();
        click(help, R.id.faqButton, FaqActivity.class);
        click(help, R.id.contactButton, ContactActivity.class);
        click(help, R.id.paymentButton, PaymentActivity.class);
        click(help, R.id.atbButton, AtbActivity.class);
    }

    @Test
    public void faqSectionTogglesAndItsLinkOpensItsScreen() {
        FaqActivity faq = click(openHelp(), R.id.faqButton, FaqActivity.class);
        TextView text = faq.findViewById(R.id.faqTeamText);
        ImageView icon = faq.findViewById(R.id.faqTeamIcon);
        assertEquals(View.GONE, text.getVisibility());

        faq.findViewById(R.id.faqTeamHeader).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(R.drawable.icon_expanded, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(text.getText().toString().startsWith("1. Öffne die Teamübersicht."));
        assertTrue(text.getText().toString().contains("8. Den Status"));

        icon.performClick();
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(R.drawable.icon_collapsed, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Spanned body = (Spanned) text.getText();
        ClickableSpan[] links = body.getSpans(0, body.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Teamübersicht", body.subSequence(body.getSpanStart(links[0]), body.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        started(faq, TeamOverviewActivity.class);
    }

    @Test
    public void termsAreNumbered() {
        AtbActivity atb = click(openHelp(), R.id.atbButton, AtbActivity.class);
        String[] lines = ((TextView) atb.findViewById(R.id.atbList)).getText().toString().split("\n");
        assertEquals(5, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], lines[i].startsWith((i + 1) + ". "));
        }
    }

    @Test
    public void goHomeFinishesEveryScreenButHome() {
        HelpActivity help = openHelp();
        FaqActivity faq = click(help, R.id.faqButton, FaqActivity.class);
        LoginActivity login = click(home, R.id.lbtn, LoginActivity.class);
        PasswordActivity password = click(login, R.id.passwordButton, PasswordActivity.class);

        faq.findViewById(R.id.homeButton).performClick();
        assertTrue(help.isFinishing());
        assertTrue(faq.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(password.isFinishing());
        assertFalse(home.isFinishing());
    }
}
