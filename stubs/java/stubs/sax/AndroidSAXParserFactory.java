/*
 * Stand-in for Android's SAXParserFactory on the JVM that hosts the app (Robolectric): Android's
 * parsers are namespace-aware by default and fill localName, which Login and NewsFragment read;
 * the JDK's are not. This delegates to the JDK's factory with namespace awareness on. It is
 * named by the system property javax.xml.parsers.SAXParserFactory.
 */
package stubs.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSAXParserFactory extends SAXParserFactory {

	private final SAXParserFactory jdkFactory = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		jdkFactory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jdkFactory.newSAXParser();
	}

	@Override
	public void setNamespaceAware(boolean awareness) {
		jdkFactory.setNamespaceAware(awareness);
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		jdkFactory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		return jdkFactory.getFeature(name);
	}
}
