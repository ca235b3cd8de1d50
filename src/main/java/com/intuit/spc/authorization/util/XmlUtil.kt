/*
 * Builds, parses, serializes and queries DOM XML through Kotlin extension functions. Parsing turns
 * bytes into a Document and returns null, after logging, on any failure. Serialization runs an
 * identity transformer into a string. document() makes an empty Document and runs an optional
 * lambda on it, in which element() and attribute() nest children. get() collects descendant
 * elements by tag name, and getText() reads the first one's text.
 */
package com.intuit.spc.authorization.util

import com.intuit.spc.authorization.handshake.internal.Logger

import java.io.ByteArrayInputStream
import java.io.StringWriter

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.w3c.dom.Document
import org.w3c.dom.Element

object XmlUtil {

    /**
     * Converts this [ByteArray] into a DOM [Document]
     * @returns [Document] or `null` if unable to do so
     */
    fun ByteArray.toXmlDocument(): Document? = try {
        DocumentBuilderFactory.newInstance()
            .apply {
                // Keep external entities and DTDs out where the parser supports it
                runCatching { setFeature("http://xml.org/sax/features/external-general-entities", false) }
                runCatching { setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
                runCatching { setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
            }
            .newDocumentBuilder()
            .parse(ByteArrayInputStream(this))
    } catch (e: Exception) {
        // Any configuration or parse error is logged and turned into null instead of being thrown.
        Logger.getInstance().log(e)
        null
    }

    /**
     * Converts this [Document] into an XML string
     * @returns The [Document] as an XML string
     */
    fun Document.toXmlString(): String =
        DOMSource(this)
            .let { source -> StringWriter()
                .also { writer ->
                    TransformerFactory.newInstance().newTransformer().transform(source, StreamResult(writer))
                }
                .toString()
            }

    fun document(body: (Document.() -> Unit)? = null): Document =
        DocumentBuilderFactory
            .newInstance()
            .newDocumentBuilder()
            .newDocument()
                .also { body?.invoke(it) }

    /**
     * A Document allows one element child, so calling this a second time on the same document
     * throws a DOMException.
     */
    fun Document.element(name: String, value: String? = null, body: (Element.() -> Unit)? = null) {
        // Text is set before body runs and the element is appended last, so element("a", "x") {
        // element("b") } gives <a>x<b/></a>.
        createElement(name)
            .also { element -> value?.let{ element.textContent = it } }
                .also { element -> body?.invoke(element) }
                    .let { element -> appendChild(element) }
    }

    fun Element.element(name: String, value: String? = null, body: (Element.() -> Unit)? = null) {
        ownerDocument
            .createElement(name)
                .also { element -> value?.let{ element.textContent = it } }
                    .also { element -> body?.invoke(element) }
                        .let { element -> appendChild(element) }
    }

    fun Element.attribute(name: String, value: Any) =
        setAttribute(name, value.toString())

    /**
     * The search starts under the root element, so the root itself is never matched.
     */
    fun Document.get(tagName: String): List<Element> =
            documentElement.get(tagName)

    fun Element.get(tagName: String): List<Element> =
            mutableListOf<Element>()
                    .also {
                        // Matches every descendant in document order, not only direct children.
                        val nodes = getElementsByTagName(tagName)
                        for (i in 0 until nodes.length) {
                            it.add(nodes.item(i) as Element)
                        }
                    }

    /**
     * textContent joins all text below the first element, and an empty list gives null.
     */
    fun List<Element>.getText(): String? =
            if (this.isNotEmpty()) this[0].textContent else null
}
