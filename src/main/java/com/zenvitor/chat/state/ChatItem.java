/*
 * Mutable holder for one chat item, which ChatRoom stores in its item map under key; status starts
 * at -1.
 */
package com.zenvitor.chat.state;

public class ChatItem {
		public int key;
		public int position;
		public int status = -1;
		public String label;
}
