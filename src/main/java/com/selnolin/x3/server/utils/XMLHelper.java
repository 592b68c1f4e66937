package com.selnolin.x3.server.utils;

import com.selnolin.x3.common.GlobalVariables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * object for managing XML documents<br>
 */
public class XMLHelper implements GlobalVariables {
	/**
	 * escape recursively the content of an XML Node<br>
	 * 
	 * @param node
	 */
	public static void escapeNode(Node node) {
		if (node instanceof Element) {
			Element elt = (Element) node;
			// Attributes are read from this shallow, unattached copy, so the loop always sees the
			// original values while the element's own attributes are being rewritten.
			Node copy = node.getOwnerDocument().importNode(node, false);
			NamedNodeMap attributes = copy.getAttributes();
			int k;
			for (k = 0; k < attributes.getLength(); k++) {
				Node element = attributes.item(k);
				// Example: a value of a<b is stored as a&lt;b, and serializing then writes it as
				// a&amp;lt;b. Running escapeNode twice escapes twice.
				String escaped = StringEscapeUtils.escapeHtml(element.getNodeValue());
				elt.setAttribute(element.getNodeName(), escaped);
			}
		}

		// Only attribute values are escaped. Text nodes are visited by the recursion but are not
		// Elements, so their content is left unchanged.
		NodeList subElements = node.getChildNodes();
		int k;
		for (k = 0; k < subElements.getLength(); k++) {
			escapeNode(subElements.item(k));
		}
	}

	/**
	 * unescape recursively the content of an XML Node<br>
	 * 
	 * @param node
	 */
	public static void unescapeNode(Node node) {
		if (node instanceof Element) {
			Element elt = (Element) node;
			NamedNodeMap attributes = elt.getAttributes();
			int k;
			for (k = 0; k < attributes.getLength(); k++) {
				Node element = attributes.item(k);
				// Setting an attribute that already exists replaces its value, so the map keeps
				// its length and the index loop visits each attribute exactly once.
				elt.setAttribute(element.getNodeName(), StringEscapeUtils.unescapeHtml(element.getNodeValue()));
			}
		}
		NodeList subElements = node.getChildNodes();
		int k;
		for (k = 0; k < subElements.getLength(); k++) {
			unescapeNode(subElements.item(k));
		}
	}

	/**
	 * get a "empty" Document object <br>
	 * 
	 * @return the Document
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static Document getDocument() throws SAXException, ParserConfigurationException, IOException {
		// No parsing happens here, so the factory is created without the entity and DTD features.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		return doc;
	}

	/**
	 * builder factory that does not resolve external entities or DTDs<br>
	 */
	private static DocumentBuilderFactory newSecureFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// If the factory does not recognize one of these features, setFeature throws
		// ParserConfigurationException, and parsing fails instead of going ahead without it.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	/**
	 * get the Document object from an XML string<br>
	 * 
	 * @param xml
	 *            the XML string
	 * @return the Document
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static Document getDocumentFromString(String xml) throws SAXException, ParserConfigurationException,
			IOException {
		return newSecureFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * get the Document object from an XML input stream<br>
	 * 
	 * @param stream
	 *            the stream containing the XML
	 * @return the Document
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static Document getDocumentFromInputStream(InputStream stream) throws SAXException,
			ParserConfigurationException, IOException {
		return newSecureFactory().newDocumentBuilder().parse(stream);
	}

	/**
	 * get the Document object from an XML filePath, wrapping the file content in a global XML node. Line breaks
	 * are dropped while reading.<br>
	 * 
	 * @param filePath
	 * @return the Document
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static Document getDocumentFromFileAndAddXml(String filePath) throws SAXException,
			ParserConfigurationException, IOException {
		FileReader freader = new FileReader(filePath);
		BufferedReader reader = new BufferedReader(freader);
		StringBuffer sbuffer = new StringBuffer();
		String line = null;
		// readLine strips line terminators and the lines are joined with nothing between them, so
		// "a\nb" becomes "ab".
		while ((line = reader.readLine()) != null) {
			sbuffer.append(line);
		}
		reader.close();
		freader.close();
		// The wrapper lets a file holding several top-level elements parse as one document. An
		// empty file gives "<XML></XML>". A file that starts with an XML declaration fails to
		// parse, because the declaration ends up inside the wrapper.
		String fullXml = "<XML>" + sbuffer.toString() + "</XML>";
		return getDocumentFromString(fullXml);
	}

	/**
	 * get the Document object from File<br>
	 * 
	 * @param file
	 *            file containg xml string
	 * @return the Document
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static Document getDocumentFromFile(File file) throws SAXException, ParserConfigurationException,
			IOException {
		FileReader freader = new FileReader(file);
		BufferedReader reader = new BufferedReader(freader);
		StringBuffer sbuffer = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sbuffer.append(line);
		}
		reader.close();
		freader.close();
		// An empty file produces an empty string, which the parser rejects with SAXException.
		return getDocumentFromString(sbuffer.toString());
	}

	/**
	 * create an Element from Document and tagName and nodeVale<br>
	 * 
	 * @param doc
	 *            the Document
	 * @param tagName
	 *            the name of the Element
	 * @param nodeValue
	 *            the value of the Element
	 * @return an Element
	 */
	public static Element createNode(Document doc, String tagName, String nodeValue) {
		Element el = doc.createElement(tagName);
		// A null value becomes the text "null". Compare getParameterElement, which adds no text
		// node for null.
		el.appendChild(doc.createTextNode("" + nodeValue));
		return el;
	}

	/**
	 * create an Element from Document and tagName and nodeVale<br>
	 * 
	 * @param doc
	 *            the Document
	 * @param tagName
	 *            the name of the Element
	 * @param nodeValue
	 *            the value of the Element
	 * @return an Element
	 */
	public static Element createNode(Document doc, String tagName, boolean nodeValue) {
		return createNode(doc, tagName, "" + nodeValue);
	}

	/**
	 * create an Element from Document and tagName and nodeVale<br>
	 * 
	 * @param doc
	 *            the Document
	 * @param tagName
	 *            the name of the Element
	 * @param nodeValue
	 *            the value of the Element
	 * @return an Element
	 */
	public static Element createNode(Document doc, String tagName, int nodeValue) {
		return createNode(doc, tagName, "" + nodeValue);
	}

	/**
	 * create an Element from Document and tagName and nodeVale<br>
	 * 
	 * @param doc
	 *            the Document
	 * @param tagName
	 *            the name of the Element
	 * @param nodeValue
	 *            the value of the Element
	 * @return an Element
	 */
	public static Element createNode(Document doc, String tagName, long nodeValue) {
		return createNode(doc, tagName, "" + nodeValue);
	}

	/**
	 * write the Document to an XML file<br>
	 * 
	 * @param doc
	 *            the Document to convert
	 * @param filename
	 *            the name of the file to store
	 */
	public static void writeXmlFile(Document doc, String filename) {
		try {
			// Prepare the DOM document for writing
			Source source = new DOMSource(doc.getDocumentElement());

			// Prepare the output file
			File file = new File(filename);
			Result result = new StreamResult(file);

			// Write the DOM document to the file
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			SelnolinUtils.error("Error while writing xml file " + filename + " : " + e.toString());
		} catch (TransformerException e) {
			e.printStackTrace();
			SelnolinUtils.error("Error while writing xml file " + filename + " : " + e.toString());
		}
	}

	/**
	 * get the String from a Document<br>
	 * 
	 * @param doc
	 *            the Document
	 * @return the String
	 */
	public static String getDocumentString(Document doc) {
		try {
			// Prepare the DOM document for writing
			Source source = new DOMSource(doc);
			// Prepare the output buffer
			StringWriter writer = new StringWriter();
			Result result = new StreamResult(writer);

			// Write the DOM document to the buffer
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			// The default identity transformer writes an XML declaration at the start of the
			// output.
			xformer.transform(source, result);
			return writer.toString();
		} catch (Exception exc) {
			exc.printStackTrace();
			// Any failure, whether parsing, transformation or an unexpected runtime exception,
			// returns null instead of throwing.
			return null;
		}
	}

	/**
	 * get the String from a Node<br>
	 * 
	 * @param node
	 *            the Node
	 * @return the String
	 */
	public static String getDocumentString(Node node) {
		try {
			// Prepare the DOM node for writing
			Source source = new DOMSource(node);
			// Prepare the output buffer
			StringWriter writer = new StringWriter();
			Result result = new StreamResult(writer);

			// Write the DOM node to the buffer
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
			return writer.toString();
		} catch (Exception exc) {
			exc.printStackTrace();
			SelnolinUtils.error("Error while getting document xml string : " + exc.toString());
			return null;
		}
	}

	public static Element getParameterElement(Document doc, String parameterName, String parameterValue) {
		Element param = doc.createElement("PARAM");
		param.setAttribute("TYPE", parameterName);
		// A null value gives an empty PARAM element that has only the TYPE attribute.
		if (parameterValue != null) {
			param.appendChild(doc.createTextNode(parameterValue));
		}
		return param;
	}

	public static String getNodeValue(Node node) throws DOMException {
		if (node != null) {
			// For an Element node the DOM value is null, so this can still return null for a
			// non-null node. The empty string is returned only when the node itself is null.
			return node.getNodeValue();
		} else {
			return "";
		}
	}
}
