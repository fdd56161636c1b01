/*
 * Gives ORMLite access to Account rows keyed by String ids, with only the operations inherited
 * from AbstractDao.
 */
package com.ixderex.accuclass.data.dao.impl;

import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.Account;

public class AccountDao extends AbstractDao<Account, String> {

    public AccountDao() {
        super(Account.class);
    }

}
