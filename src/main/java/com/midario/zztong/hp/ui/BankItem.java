/*
 * One row of the bank picker: a logo drawable id, a display name and a bank id.
 */
package com.midario.zztong.hp.ui;

class BankItem {
	int logoRes;
	String name;
	String id;
}
