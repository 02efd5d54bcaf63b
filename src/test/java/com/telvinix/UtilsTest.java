/*
 * Checks two Utils helpers: reading the param children of an XML element into a map, and looking
 * up a string resource by name.
 */
package com.telvinix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void parametersFromXmlNodeReadsParamChildren() throws Exception {
        // The other element also has name and value attributes, so the expected map shows that
        // only elements named param are read, with values kept as strings.
        String xml = "<tool><param name=\"target2\" value=\"com.example.b\"/><other name=\"x\" value=\"y\"/>"
                + "<param name=\"reward_scale\" value=\"1.5\"/></tool>";
        Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        assertEquals(Map.of("target2", "com.example.b", "reward_scale", "1.5"), Utils.parametersFromXmlNode(node));
    }

    @Test
    public void missingStringResourceIsEmpty() {
        // An unknown resource name gives an empty string rather than an exception.
        assertEquals("", Utils.getStringResource(RuntimeEnvironment.getApplication(), "no_such_string"));
    }
}
