/*
 * Binds a group GUID, in its string form, to the first parameter of a Spring JDBC prepared
 * statement so the owning consumer can run a parameterised update.
 */
package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.common.GUID;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.PreparedStatementSetter;

class GroupDeleteEventConsumer$1 implements PreparedStatementSetter {

		final GroupDeleteEventConsumer this$0;

		private final GUID groupId;

		GroupDeleteEventConsumer$1(GroupDeleteEventConsumer this$0, GUID groupId) {
			this.this$0 = this$0;
			this.groupId = groupId;
		}

		public void setValues(PreparedStatement ps) throws SQLException {
			ps.setString(1, this.groupId.toString());
		}
	}
