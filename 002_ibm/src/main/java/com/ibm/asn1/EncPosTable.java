/*
 * A singly linked chain of nodes, each holding an EncPos array.
 */
package com.ibm.asn1;

final class EncPosTable {
    EncPos  table[];
    EncPosTable next;
}
