/*
 * Keeps per-project unit-test settings in an XML file whose path is the project's location string
 * plus xmlFileName. createXml writes a new document with a StrTestName root holding one
 * targetProject element. The other methods parse that file again on every call. The setters change
 * targetFile and targetObjectFile elements and then rewrite the whole file, indented and in UTF-8.
 * Each getter and setter returns null or does nothing when the file does not exist, so createXml
 * must run before they find anything.
 */
package org.ixvanix.tizenunittest.gtest.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UnitTestXml {

	/**
	 * Keyed to the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Only the on-disk location is used; every path is that location string with xmlFileName
	 * appended.
	 */
	IProject project;

	/**
	 * The leading slash is needed because it is appended with no separator, e.g. "/ws/demo"
	 * becomes "/ws/demo/unittest.xml".
	 */
	protected String xmlFileName = "/unittest.xml";
	/**
	 * Tag of the root element; new targetFile and targetObjectFile elements are appended under the
	 * first element with this tag.
	 */
	protected String StrTestName = "tizen_unittest";
	/**
	 * Only createXml uses these names; the other methods spell the same tags as literals, so a
	 * rename must be made in both places.
	 */
	static final String StrTargetProject = "targetProject";
	static final String StrTargetFile = "targetFile";
	static final String StrTargetObjectFile = "targetObjectFile";
	public static final String DEFAULT_XML_ENCODING = "UTF-8"; //$NON-NLS-1$

	public UnitTestXml(IProject project) {
		this.project = project;
	}

	// Rejects DOCTYPE declarations so external entities in the project file are never resolved
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A parser that does not support this feature throws ParserConfigurationException, which
		// reaches the caller.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		return factory.newDocumentBuilder();
	}

	/**
	 * Gives the first targetFile element the text name, or appends a new one under the root if
	 * there is none, then rewrites the file; parse errors reach the caller.
	 */
	public void setTargetMainName(String name) throws ParserConfigurationException, SAXException,
			IOException, TransformerException {

		Transformer transformer = TransformerFactory
				.newInstance().newTransformer();

		// These identity-transform settings are repeated in each writer, so all rewrites share the
		// same format.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.ENCODING, DEFAULT_XML_ENCODING);

		DocumentBuilder db = null;
		Document doc = null;

		File unittestXmlFile = new File(project
				.getLocation().toString() + xmlFileName);
		if (!unittestXmlFile.exists())
			return;

		db = newDocumentBuilder();
		doc = db.parse(project.getLocation().toString() + xmlFileName);

		NodeList elementNode = doc.getElementsByTagName(StrTestName);
		Node node;
		// getElementsByTagName searches the whole tree, so a targetFile at any depth counts as the
		// existing one.
		if ((node = doc.getElementsByTagName("targetFile").item(0)) != null) {
			node.setTextContent(name);
		} else {
			Element tmpnode = doc.createElement("targetFile"); //$NON-NLS-1$
			tmpnode.setTextContent(name);
			elementNode.item(0).appendChild(tmpnode);
		}
		// The file is truncated when the transform starts, so a failure mid-write leaves it
		// partial.
		transformer.transform(new DOMSource(doc),
				new StreamResult(new File(project
						.getLocation().toString() + xmlFileName)));
	}

	/**
	 * Returns the text of the first targetFile element in document order. getTextContent joins all
	 * descendant text, so whitespace inside the element is kept.
	 */
	public String getTargetMainFile() throws ParserConfigurationException,
			SAXException, IOException {

		DocumentBuilder db = null;
		Document doc = null;
		NodeList nodeList = null;

		File unittestXmlFile = new File(project
				.getLocation().toString() + xmlFileName);
		if (!unittestXmlFile.exists())
			return null;

		db = newDocumentBuilder();
		doc = db.parse(project.getLocation().toString() + xmlFileName);

		nodeList = doc.getElementsByTagName("targetFile"); //$NON-NLS-1$

		// item returns null past the end, so this also covers an empty list.
		if (nodeList.item(0) == null)
			return null;

		return nodeList.item(0).getTextContent();
	}

	/**
	 * Returns null, not an empty list, both when the file is missing and when no targetObjectFile
	 * exists, so callers must check for null.
	 */
	public ArrayList<String> getTargetObjectFile()
			throws ParserConfigurationException, SAXException, IOException {

		ArrayList<String> targetObjectFileList = new ArrayList<String>();
		DocumentBuilder db = null;
		Document doc = null;
		NodeList nodeList = null;

		File unittestXmlFile = new File(project
				.getLocation().toString() + xmlFileName);
		if (!unittestXmlFile.exists())
			return null;

		db = newDocumentBuilder();
		doc = db.parse(project.getLocation().toString() + xmlFileName);

		nodeList = doc.getElementsByTagName("targetObjectFile"); //$NON-NLS-1$

		if (nodeList.item(0) == null)
			return null;

		Node node = null;
		int i = 0;
		// i and node advance together, and the i < getLength test stops before the null past the
		// end is used; with two elements, i takes 0 and 1, then stops at 2.
		for (node = nodeList.item(i); i < nodeList.getLength(); node = nodeList
				.item(++i))
			if (node.getTextContent() != null)
				targetObjectFileList.add(node.getTextContent());

		return targetObjectFileList;
	}

	/**
	 * Appends a targetObjectFile with the text name under the root unless one with equal text
	 * exists. In that case it returns without writing. The match is exact String equals, so a path
	 * differing in case or whitespace is added as new.
	 */
	public void setTargetObjectFile(String name) throws SAXException,
			IOException, ParserConfigurationException, TransformerException {

		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.ENCODING, DEFAULT_XML_ENCODING);

		DocumentBuilder db = null;
		Document doc = null;

		File unittestXmlFile = new File(project
				.getLocation().toString() + xmlFileName);
		if (!unittestXmlFile.exists())
			return;

		db = newDocumentBuilder();
		doc = db.parse(project.getLocation().toString() + xmlFileName);

		NodeList elementNode = doc.getElementsByTagName(StrTestName);
		NodeList nodeList = doc.getElementsByTagName("targetObjectFile");
		Element tmpnode;
		int i = 0;
		// The two branches append in the same way; the first only scans for a duplicate before
		// appending.
		if (nodeList.item(0) != null) {
			for (Node node = nodeList.item(i); i < nodeList.getLength(); node = nodeList
					.item(++i)) {
				if (node.getTextContent().equals(name))
					// Duplication Path
					return;
			}
			tmpnode = doc.createElement("targetObjectFile"); //$NON-NLS-1$
			tmpnode.setTextContent(name);
			elementNode.item(0).appendChild(tmpnode);
		} else {
			tmpnode = doc.createElement("targetObjectFile"); //$NON-NLS-1$
			tmpnode.setTextContent(name);
			elementNode.item(0).appendChild(tmpnode);
		}

		transformer.transform(new DOMSource(doc),
				new StreamResult(new File(project
						.getLocation().toString() + xmlFileName)));
	}

	/**
	 * Deletes every targetObjectFile whose text equals path, together with the node just after it,
	 * then rewrites the file. When no such element exists at all, the file is not rewritten.
	 */
	public void removeTargetObjectFile(String path)
			throws TransformerException, IOException,
			ParserConfigurationException, SAXException {

		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.ENCODING, DEFAULT_XML_ENCODING);

		DocumentBuilder db = null;
		Document doc = null;

		File unittestXmlFile = new File(project
				.getLocation().toString() + xmlFileName);
		if (!unittestXmlFile.exists())
			return;

		db = newDocumentBuilder();
		doc = db.parse(project.getLocation().toString() + xmlFileName);

		NodeList nodeList = doc.getElementsByTagName("targetObjectFile");
		if (nodeList.item(0) == null)
			return;

		int i = 0;
		for (Node node = nodeList.item(i); i < nodeList.getLength(); node = nodeList
				.item(++i))
			if (node.getTextContent().equals(path)) {
				Node parent = node.getParentNode();
				// The sibling is removed first because getNextSibling must be read while node is
				// still attached. In a file written with INDENT, that sibling is the whitespace
				// text following the element.
				parent.removeChild(node.getNextSibling());
				parent.removeChild(node);
			}

		transformer.transform(new DOMSource(doc),
				new StreamResult(new File(project
						.getLocation().toString() + xmlFileName)));
	}

	/**
	 * getProject returns a workspace handle for the stored name whether or not such a project
	 * exists, so callers should check exists().
	 */
	public IProject getTargetProject() throws IOException,
			ParserConfigurationException, SAXException {

		DocumentBuilder db = null;
		Document doc = null;

		File unittestXmlFile = new File(project
				.getLocation().toString() + xmlFileName);
		if (!unittestXmlFile.exists())
			return null;

		db = newDocumentBuilder();
		doc = db.parse(project.getLocation().toString() + xmlFileName);

		NodeList nodeList = doc.getElementsByTagName("targetProject");

		IProject targetProject = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(nodeList.item(0).getTextContent());

		return targetProject;
	}

	/**
	 * Overwrites the file, dropping any targetFile and targetObjectFile entries. The targetProject
	 * text comes from the parameter, while the file location comes from this.project. Failures are
	 * only logged, so the caller cannot tell whether the file was written.
	 */
	public void createXml(IProject project) {
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			final Document doc = factory.newDocumentBuilder().newDocument();
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING,
					DEFAULT_XML_ENCODING);
			Element mainEle = doc.createElement(StrTestName);
			Element tmpEle = doc.createElement(StrTargetProject);
			tmpEle.setTextContent(project.getName());
			mainEle.appendChild(tmpEle);
			doc.appendChild(mainEle);
			transformer.transform(new DOMSource(doc),
					new StreamResult(new File(this.project
							.getLocation().toString() + xmlFileName)));
		} catch (Exception e) {
			logger.error("Failed to create a xml file", e);
		}
	}
}
