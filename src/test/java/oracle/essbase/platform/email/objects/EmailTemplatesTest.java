/*
 * Checks that each email template constant loads a value that starts with an opening html tag and
 * ends with a closing one.
 */
package oracle.essbase.platform.email.objects;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EmailTemplatesTest {

    @Test
    void everyTemplateLoads() {
        for (EmailTemplates template : EmailTemplates.values()) {
            String html = template.getTemplateValue();
            // Names the failing constant and its text in the failure message.
            assertTrue(html.startsWith("<html>") && html.endsWith("</html>"), template + ": " + html);
        }
    }
}
