package com.apptimize;

/**
 * A {@link TreeElement} under the name its subclasses use.
 */
abstract class NodeVisitor extends TreeElement {
}
