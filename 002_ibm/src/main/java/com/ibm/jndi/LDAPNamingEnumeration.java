/*
 * Collects LDAP search entries as SearchResult objects and replays them through NamingEnumeration.
 * Each entry comes out as a name/class pair, a binding or a search result, depending on
 * returningType. addResult decodes an entry's DN and attributes and makes its name relative to dn.
 * It also picks a class name and, when objects are requested, builds either a new LDAPCtx or a
 * deserialized Java object. getAttributeSet also tracks the smallest ttl across all entries when
 * checkTTL is set. reset rewinds the cursor so the stored results can be read again.
 */
package com.ibm.jndi;

import com.ibm.jndi.ldap.ldapv3.PartialAttributeListSeq;
import com.ibm.jndi.ldap.ldapv3.SearchResultEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

class LDAPNamingEnumeration implements NamingEnumeration, Serializable {

	/**
	 * Selects what next returns; putReturningType changes it, and the constructor sets
	 * SEARCH_RESULT.
	 */
	static final byte NAME_CLASS_PAIR = 0, BINDING = 1, SEARCH_RESULT = 2;
	/**
	 * addResult reads these attributes to choose the class and the object, and getSearchAttributes
	 * adds them to a requested list.
	 */
	static final String[] MIN_ATTR_LIST = { "objectclass", "ttl",
			"javaClassName", "javaSerializedObject" };

	// the result vector
	private Vector elements;
	private int position = 0;

	private boolean returningObjFlag;
	private boolean checkTTL;
	private byte returningType;
	private String[] returningAttrs;
	private Name dn; // the name results are made relative to
	/**
	 * -1 means no ttl attribute has been seen yet.
	 */
	private int minTTL = -1;

	public LDAPNamingEnumeration(SearchControls cons, Name dn,
			boolean checkTTL) {
		elements = new Vector();
		returningType = SEARCH_RESULT;
		returningAttrs = null;
		returningObjFlag = cons.getReturningObjFlag();
		this.dn = dn;
		this.checkTTL = checkTTL;
	}

	public boolean hasMore() {
		return (elements.size() > position);
	}

	public boolean hasMoreElements() {
		return hasMore();
	}

	/**
	 * In SEARCH_RESULT mode, returningAttrs narrows the attributes to the requested names, and
	 * missing names are skipped. The class name is hidden when returningObjFlag is false.
	 */
	public Object next() {

		SearchResult result = (SearchResult) elements.elementAt(position++);

		if (returningType == NAME_CLASS_PAIR) {
			return (new NameClassPair(result.getName(), result.getClassName()));
		} else if (returningType == BINDING) {
			return (new Binding(result.getName(), result.getClassName(), result
					.getObject()));
		} else {
			Attributes resAttrs = result.getAttributes();
			if (returningAttrs != null) { // don't return all attrs
				Attributes a = new BasicAttributes(true);
				for (int i = 0; i < returningAttrs.length; i++) {
					Attribute at = resAttrs.get(returningAttrs[i]);
					if (at != null)
						a.put(at);
				}
				resAttrs = a;
			}
			return (new SearchResult(result.getName(),
					returningObjFlag ? result.getClassName() : null, result
							.getObject(), resAttrs));
		}
	}

	public Object nextElement() {
		return next();
	}

	void addResult(LDAPCtx ctx, SearchResultEntry ldapResult)
			throws IOException, NamingException {

		Object o = null;
		String name = null;
		try {
			// If the DN bytes do not decode, they are decoded again after LDAPOps.replaceChars
			// with the context's substitute character, and countSubChar's result is stored through
			// putSubCount.
			name = LDAPOps.UTFstring(ldapResult.objectName);
		} catch (IOException mue) {
			ctx.ops.putSubCount(LDAPOps.countSubChar(ldapResult.objectName));
			byte[] dnbytes = LDAPOps.replaceChars(ldapResult.objectName, ctx.ops
					.getSubChar());
			name = LDAPOps.UTFstring(dnbytes);
		}
		Name fullName = ctx.parser.parse(name);
		Name nm;
		try {
			// With the right-to-left DN syntax, getSuffix drops the base's components. With dn
			// "o=b" (size 1), "cn=a,o=b" becomes "cn=a".
			nm = fullName.getSuffix(dn.size());
		} catch (ArrayIndexOutOfBoundsException ai) {
			// must be a base dn
			nm = fullName.getSuffix(dn.size() - 1);
		}
		Attributes attrs = getAttributeSet(ctx, ldapResult);
		// check if should return ObjObj
		String oClass = ctx.className; // remember an LDAPCtx could have no
										// objectclass attr
		Attribute oc = attrs.get("objectclass");

		// An objectclass value of "javaObject", in any case, switches the class name to the
		// entry's javaClassName value.
		if (oc != null) {
			Enumeration classes = oc.getAll();
			while (classes.hasMoreElements()) {
				String c = (String) classes.nextElement();
				if (c.equalsIgnoreCase("javaObject")) {
					oClass = (String) attrs.get("javaClassName").get();
					break;
				}
			}
		}

		if (returningObjFlag) {
			if (oClass.equals(ctx.className)) {
				// construct the new Ctx for this entry
				o = new LDAPCtx((Properties) ctx.prop.clone());
				((LDAPCtx) o).dn = fullName.toString();

			// an object stored in another form than serialized stays null
			} else if (attrs.get("javaSerializedObject") != null) {
				Attribute a = attrs.get("javaSerializedObject");
				ByteArrayInputStream bais = new ByteArrayInputStream(
						(byte[]) a.get());
				ObjectInputStream ois = new ObjectInputStream(bais);
				try {
					o = ois.readObject();
				} catch (java.lang.ClassNotFoundException cnfe) {
					throw new NamingException(cnfe.toString());
				}
			}
		}

		// The stored result always keeps the class name and the object; next decides what the
		// caller sees.
		SearchResult result = new SearchResult(nm.toString(),
				oClass, o, attrs);
		elements.addElement(result);
	}

	/**
	 * Values of attributes whose name ends with ";binary" stay as byte[]. Other values are decoded
	 * as strings and stay as bytes if decoding throws, so one attribute can mix both types.
	 */
	private Attributes getAttributeSet(LDAPCtx ctx, SearchResultEntry sre)
			throws IOException {
		byte[] oneValue = (byte[]) null;
		String tmpString = null;

		int curMinTTL = -1;

		Attributes attrs = new BasicAttributes(true);
		Enumeration e = sre.attributes.elements();
		while (e.hasMoreElements()) {
			PartialAttributeListSeq p = (PartialAttributeListSeq) e
					.nextElement();
			String tmp = null;
			String attrS = null;
			try {
				attrS = LDAPOps.UTFstring(p.type);
			} catch (IOException mue) {
				ctx.ops.putSubCount(LDAPOps.countSubChar(p.type));
				byte[] attrbytes = LDAPOps
						.replaceChars(p.type, ctx.ops.getSubChar());
				attrS = LDAPOps.UTFstring(attrbytes);
			}
			BasicAttribute ba = new BasicAttribute(attrS);
			Enumeration v = p.vals.elements();
			while (v.hasMoreElements()) {
				// first check if we need binary value
				if (attrS.endsWith(";binary")) {
					ba.add((byte[]) v.nextElement());
				} else {
					try {
						oneValue = (byte[]) v.nextElement();
						tmpString = LDAPOps.UTFstring(oneValue);
						ba.add(tmpString);
					} catch (IOException ue) {// value is not a valid string,
												// keep it binary
						ba.add(oneValue);
					}
				}
			}

			// The TTL comes from the last decoded value. Because minTTL is an instance field,
			// entries with ttl 300 and then 60 leave it at 60.
			if (checkTTL && attrS.equalsIgnoreCase("ttl")) { // track the
				// smallest TTL

				int tmpTTL = Integer.parseInt(tmpString);
				if (minTTL < 0 || tmpTTL < minTTL)
					minTTL = tmpTTL;
			}
			attrs.put(ba);
		}
		return (attrs);
	}

	/**
	 * A schema entry gets LDAPSchemaCtx's class name, and a new LDAPSchemaCtx object only when
	 * objects are requested.
	 */
	void addSchema(com.ibm.jndi.LDAPSchemaCtx schemaCtx, String dn,
			Attributes attrs) throws NamingException {

		Name fullName = schemaCtx.parser.parse(dn);
		Name nm = fullName.getSuffix(this.dn.size());
		SearchResult result = new SearchResult(nm.toString(), schemaCtx
				.getClass().getName(),
				returningObjFlag ? new com.ibm.jndi.LDAPSchemaCtx(dn, schemaCtx)
						: null, attrs);
		elements.addElement(result);
	}

	int getMinTTL() {
		return minTTL;
	}

	void putReturningType(byte result) {
		returningType = result;
	}

	byte getReturningType() {
		return (returningType);
	}

	/**
	 * A null list means all attributes and is returned unchanged. {"cn","ttl"} becomes
	 * {"cn","ttl","objectclass","javaClassName","javaSerializedObject"}, keeping the caller's
	 * order first.
	 */
	static String[] getSearchAttributes(String[] userAttrs) {
		if (userAttrs == null)
			return (null);

		boolean[] keep = new boolean[MIN_ATTR_LIST.length];
		int neededAttrs = MIN_ATTR_LIST.length;

		for (int i = 0; i < keep.length; i++)
			keep[i] = true;

		for (int j = 0; j < userAttrs.length; j++) {
			for (int i = 0; i < keep.length; i++) {
				if (userAttrs[j].equalsIgnoreCase(MIN_ATTR_LIST[i])) {
					keep[i] = false;
					neededAttrs--;
				}
			}
		}

		if (neededAttrs == 0)
			return (userAttrs); // also contains all min attrs

		String[] newAttrs = new String[userAttrs.length + neededAttrs];
		int c = userAttrs.length;
		System.arraycopy(userAttrs, 0, newAttrs, 0, userAttrs.length);

		for (int i = 0; i < keep.length; i++)
			if (keep[i])
				newAttrs[c++] = MIN_ATTR_LIST[i];

		return (newAttrs);

	}

	/**
	 * next filters each result down to this list, which hides the extra attributes that
	 * getSearchAttributes adds to a request.
	 */
	void putReturningAttributes(String[] userAttrs) {
		returningAttrs = userAttrs;
	}

	/**
	 * Only the cursor moves back; the stored results are kept.
	 */
	void reset() {
		position = 0;
	}

	int size() {
		return (elements.size());
	}

	public void close() {
	}
}
