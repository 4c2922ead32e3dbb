package com.zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM record that holds only an account type.
 */
public class Account extends SugarRecord<Account> {

    String type;

    /**
     * Sugar ORM needs this no-argument constructor to build the rows it loads.
     */
    public Account() {

    }

    public Account(String type) {
        this.type = type;
    }
}
