/*
 * Parses bytes into DOM documents, writes documents back out as text, and offers a small builder
 * and lookup syntax over the DOM. document creates an empty document and runs an optional builder
 * on it, element and attribute nest new nodes under their receiver, and get and text read matching
 * descendants back.
 */
package com.intuit.iip.common.util

import com.intuit.spc.authorization.handshake.internal.Logger
import java.io.ByteArrayInputStream
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element

internal object XmlUtil {

    /**
     * Returns null instead of throwing when parsing fails, and the exception is logged first.
     */
    fun ByteArray.toXmlDocument(): Document? {
        try {
            val dbf = DocumentBuilderFactory.newInstance()
            // Keep external entities and DTDs out; parsers that don't know a feature are left as they are
            for (feature in listOf(
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
            )) {
                runCatching { dbf.setFeature(feature, false) }
            }
            val db = dbf.newDocumentBuilder()
            return db.parse(ByteArrayInputStream(this))
        } catch (e: Exception) {
            Logger.getInstance().log(e)
        }
        return null
    }

    fun Document.toXmlString(): String {
        val doms = DOMSource(this)
        val writer = StringWriter()
        val result = StreamResult(writer)
        val tf = TransformerFactory.newInstance()
        val transformer = tf.newTransformer()
        // The identity transform copies the whole DOM into the writer as text, and transformer
        // exceptions reach the caller, unlike in toXmlDocument.
        transformer.transform(doms, result)
        return writer.toString()
    }

    fun document(body: (Document.() -> Unit)? = null): Document {
        val dbf = DocumentBuilderFactory.newInstance()
        val xmlDocument = dbf.newDocumentBuilder().newDocument()
        if (body != null) {
            xmlDocument.body()
        }
        return xmlDocument
    }

    fun Document.element(name: String, value: String? = null, body: (Element.() -> Unit)? = null) {
        val element = createElement(name)
        if (value != null) element.textContent = value
        if (body != null) element.body()
        // Appending to a Document sets its root, and a document takes only one root element, so a
        // second top-level call throws a DOMException.
        appendChild(element)
    }

    fun Element.element(name: String, value: String? = null, body: (Element.() -> Unit)? = null) {
        // Created through ownerDocument so the child belongs to its parent's document, and body
        // runs before the append, so nested children are built first.
        val element = ownerDocument.createElement(name)
        if (value != null) element.textContent = value
        if (body != null) element.body()
        appendChild(element)
    }

    /**
     * The value is turned into text with its toString, so 3 becomes "3".
     */
    fun Element.attribute(name: String, value: Any) = setAttribute(name, "$value")

    operator fun Document.get(tagName: String): List<Element> {
        // Searches below the root element, and the root itself is never matched because an
        // element's getElementsByTagName looks only at descendants.
        return documentElement[tagName]
    }

    operator fun Element.get(tagName: String): List<Element> {
        val elements = mutableListOf<Element>()
        // Matches descendants at any depth in document order, and "*" matches every element.
        val nodes = getElementsByTagName(tagName)

        for(i in 0 until nodes.length) {
            elements.add(nodes.item(i) as Element)
        }

        return elements
    }

    val List<Element>.text : String?
        get() = when(isNotEmpty()) {
            true -> this[0].textContent
            false -> null
        }
}
