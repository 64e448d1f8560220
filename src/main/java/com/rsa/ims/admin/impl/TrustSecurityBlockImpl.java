/*
 * Security block holding an optional realm secret, serialized by the inherited
 * AbstractSecurityBlock through the dataLength, packData and unpackData hooks below, as an int
 * length followed by the secret bytes.
 */
package com.rsa.ims.admin.impl;

import com.rsa.ims.admin.TrustSecurityBlock;
import com.rsa.ims.security.keymanager.utils.AbstractSecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TrustSecurityBlockImpl extends AbstractSecurityBlock implements
		TrustSecurityBlock {

	private static final long serialVersionUID = -8840776493829047788L;

	public static final int VERSION = 1;

	public static final int REALM_SECRET_LENGTH = 16;

	private byte[] realmSecret;

	public TrustSecurityBlockImpl() {
		super(TrustSecurityBlockImpl.VERSION);
	}

	public TrustSecurityBlockImpl(String base64) {
		super(base64);
	}

	public TrustSecurityBlockImpl(TrustSecurityBlockImpl block) {
		super(block);
		// Shares the source block's secret array instead of copying it.
		this.realmSecret = block.realmSecret;
	}

	@Override
	protected int dataLength() {
		// Four bytes for the int length prefix, plus 16 when a secret is present: 20 with a
		// secret, 4 without.
		int len = 4;
		if (this.realmSecret != null) {
			len += TrustSecurityBlockImpl.REALM_SECRET_LENGTH;
		}
		return len;
	}

	@Override
	protected ByteBuffer packData(ByteBuffer buf) {
		// A zero length marks an absent secret, which unpackData turns back into null.
		if (this.realmSecret == null) {
			buf.putInt(0);
		} else {
			buf.putInt(TrustSecurityBlockImpl.REALM_SECRET_LENGTH);
			buf.put(this.realmSecret);
		}
		return buf;
	}

	@Override
	protected ByteBuffer unpackData(int ver, ByteBuffer buf) throws IOException {
		// Only version 1 is understood; a length of 0 means no secret, and any other value reads
		// exactly 16 bytes.
		switch (ver) {
		case 1:
			int length = buf.getInt();
			if (length == 0) {
				this.realmSecret = null;
			} else {
				this.realmSecret = new byte[TrustSecurityBlockImpl.REALM_SECRET_LENGTH];
				buf.get(this.realmSecret, 0,
						TrustSecurityBlockImpl.REALM_SECRET_LENGTH);
			}
			break;
		default:
			throw new IOException("Incompatible version");
		}
		return buf;
	}

	public byte[] getRealmSecret() {
		// Both accessors call the inherited readBlock before touching the field.
		readBlock();
		return realmSecret;
	}

	public void setRealmSecret(byte[] realmSecret) {
		readBlock();
		this.realmSecret = realmSecret;
	}
}
