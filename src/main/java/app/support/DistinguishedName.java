/*
 * Models a distinguished name as an array of relative distinguished names, each holding attribute
 * type/value pairs. The static block builds the standard attribute identifiers once and interns
 * them in a shared map, so equal identifiers resolve to one instance. encode writes the DER form.
 * toString and canonicalName build their text by walking rdns from last to first and cache the
 * result. hashCode and equals depend on the canonical form. The cached strings are never reset, so
 * rdns must not change after either string has been built.
 */
package app.support;

import java.io.IOException;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

public final class DistinguishedName implements Principal {
	/**
	 * Maps each ObjectId to itself, so lookups depend on ObjectId's equals and hashCode.
	 */
	public static final HashMap oidCache;
	public static final ObjectId commonNameOid;
    public static final ObjectId serialNumberOid;
    public static final ObjectId surnameOid;
    public static final ObjectId givenNameOid;
    public static final ObjectId initialsOid;
    public static final ObjectId generationQualifierOid;
    public static final ObjectId countryNameOid;
    public static final ObjectId localityNameOid;
    public static final ObjectId stateOrProvinceOid;
    public static final ObjectId streetAddressOid;
    public static final ObjectId organizationNameOid;
    public static final ObjectId organizationalUnitOid;
    public static final ObjectId titleOid;
    public static final ObjectId dnQualifierOid;
    public static final ObjectId ipAddressOid;
    public static final ObjectId domainComponentOid;
    public static final ObjectId userIdOid;
	
	static {
        oidCache = new HashMap();
        commonNameOid = intern(ObjectId.fromComponents(new int[]{2,5,4,3}));
        serialNumberOid = intern(ObjectId.fromComponents(new int[]{2,5,4,5}));
        countryNameOid = intern(ObjectId.fromComponents(new int[]{2,5,4,6}));
        localityNameOid = intern(ObjectId.fromComponents(new int[]{2,5,4,7}));
        organizationNameOid = intern(ObjectId.fromComponents(new int[]{2,5,4,10}));
        organizationalUnitOid = intern(ObjectId.fromComponents(new int[]{2,5,4,11}));
        stateOrProvinceOid = intern(ObjectId.fromComponents(new int[]{2,5,4,8}));
        streetAddressOid = intern(ObjectId.fromComponents(new int[]{2,5,4,9}));
        titleOid = intern(ObjectId.fromComponents(new int[]{2,5,4,12}));
        dnQualifierOid = intern(ObjectId.fromComponents(new int[]{2,5,4,46}));
        surnameOid = intern(ObjectId.fromComponents(new int[]{2,5,4,4}));
        givenNameOid = intern(ObjectId.fromComponents(new int[]{2,5,4,42}));
        initialsOid = intern(ObjectId.fromComponents(new int[]{2,5,4,43}));
        generationQualifierOid = intern(ObjectId.fromComponents(new int[]{2,5,4,44}));
        ipAddressOid = intern(ObjectId.fromComponents(new int[]{1, 3, 6, 1, 4, 1, 42, 2, 11, 2, 1}));
        domainComponentOid = intern(ObjectId.fromComponents(new int[]{0, 9, 2342, 19200300, 100, 1, 25}));
        userIdOid = intern(ObjectId.fromComponents(new int[]{0,9,2342,19200300,100,1,1}));
	}
	
	/**
	 * The first instance stored for a value wins, and later equal instances get that stored one
	 * back.
	 */
	public static ObjectId intern(ObjectId oid) {
		HashMap cache = oidCache;
		ObjectId cached = (ObjectId) cache.get(oid);
		if (cached != null)
			return cached;
		cache.put(oid, oid);
		return oid;
	}
	
	/**
	 * Filled lazily by toString and reused on later calls.
	 */
	public String displayName;
	
	/**
	 * Filled lazily by canonicalName and read directly by equals.
	 */
	public String canonicalName;
	
	public RelativeDistinguishedName[] rdns;
	
	public X500Principal x500Name;
	
	// each RDN is written as a SET (0x31) of its sorted attribute encodings, the name as a SEQUENCE (0x30)
	public final void encode(DerBuffer out) throws IOException {
        // Collects the encoding of every RDN before wrapping them all in the outer tag.
        DerBuffer rdnsDerOut = new DerBuffer();
        for (RelativeDistinguishedName rdn : this.rdns) {
            ByteArrayComparator comparator = DerBuffer.comparator;
            AttributeTypeValue[] rdnAttributes = rdn.attributes;
            int size = rdnAttributes.length;
            DerBuffer[] rdnDerOut = new DerBuffer[size];

            for(int k=0; k<rdnAttributes.length; k++)
            {
                rdnDerOut[k] = new DerBuffer();
                rdnAttributes[k].encode(rdnDerOut[k]);
            }
            byte[][] derValues = new byte[size][];
            for (int j = 0; j < size; j++)
                derValues[j] = rdnDerOut[j].toByteArray();
            // Sorting the encoded attributes makes two RDNs with the same attributes encode to the
            // same bytes, whatever order the attributes were stored in.
            Arrays.sort(derValues, comparator);
            DerBuffer derOut = new DerBuffer();
            for (int i = 0; i < size; i++)
                derOut.write(derValues[i]);
            rdnsDerOut.writeTagged((byte) 49, derOut);
        }
        out.writeTagged((byte) 48, rdnsDerOut);
    }
	
	@Override
    public String getName() {
		return toString();
	}
    @Override
    public String toString() {
        if (this.displayName == null) {
            // A single RDN uses its own string directly, with no separators.
            if (this.rdns.length == 1)
                this.displayName = this.rdns[0].toString();
            else {
                StringBuilder sb = new StringBuilder(48);
                if (this.rdns != null)
                    for (int i = this.rdns.length - 1; i >= 0; i--) {
                        if (i != this.rdns.length - 1)
                            sb.append(", ");
                        sb.append(this.rdns[i].toString());
                    }
                this.displayName = sb.toString();
            }
        }
        return this.displayName;
    }
    public final String canonicalName()
	{
        String name = this.canonicalName;
        if (name != null)
			return name;
		// An empty name caches "" so later calls skip this check.
		if (this.rdns.length == 0)
		{
			this.canonicalName = "";
			return "";
		}
        StringBuilder sb = new StringBuilder(48);
        for (int i = this.rdns.length - 1; i >= 0; i--) {
			// Separates the canonical forms with a bare comma, so three RDNs give "c2,c1,c0".
			if (i < this.rdns.length - 1)
                sb.append(',');
			sb.append(this.rdns[i].toCanonicalString());
		}
		name = sb.toString();
		this.canonicalName = name;
		return name;
	}
	
	@Override
    public int hashCode() {
		// Consistent with equals, which also decides by comparing canonical strings.
		return canonicalName().hashCode();
	}
	
	@Override
    public boolean equals(Object o) {
        if (this == o)
			return true;
		if (!(o instanceof DistinguishedName))
			return false;
		DistinguishedName other = (DistinguishedName) o;
		// This fast path applies only when both canonical strings are already cached.
		if (this.canonicalName != null && other.canonicalName != null)
			return this.canonicalName.equals(other.canonicalName);
		int myLength = this.rdns.length;
		if (myLength != other.rdns.length)
			return false;
		// A different RDN count or per-RDN attribute count returns false before any canonical
		// string is built.
		for (int i = 0; i < myLength; i++) {
			RelativeDistinguishedName myRdn = this.rdns[i];
			RelativeDistinguishedName otherRdn = other.rdns[i];
			int myCount = myRdn.attributes.length;
			int otherCount = otherRdn.attributes.length;
            if (myCount != otherCount)
				return false;
		}
		// As a side effect, this fills the canonical cache of both objects.
		String myName = canonicalName();
		String otherName = other.canonicalName();
		return myName.equals(otherName);
	}
}
