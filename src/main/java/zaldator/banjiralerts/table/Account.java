package zaldator.banjiralerts.table;

import com.orm.SugarRecord;

/**
 * Sugar ORM record holding an account type; the empty constructor is for the ORM.
 */
public class Account extends SugarRecord<Account> {
    String type;

    public Account() {
    }

    public Account(String type) {
        this.type = type;
    }
}
