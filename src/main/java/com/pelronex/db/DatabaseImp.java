/*
 * Caches the app's server data in a local SQLite database on Android and converts rows to and from
 * the model objects. A caller builds it with a Context, calls open() to create the nested helper
 * and get a writable database, runs any mix of create, query, update, delete, save and clear
 * methods, then calls close(). Every data method goes through the one shared ourDatabase handle,
 * so none of them works before open(). Create methods copy model getters into ContentValues, and
 * query methods read a Cursor back into models by column index. The save and sync methods loop
 * over server lists, some checking stored rows first to choose between insert, update and delete.
 */
package com.pelronex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Contact;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.InvitationRegister;
import com.pelronex.models.Invitations;
import com.pelronex.models.Item;
import com.pelronex.models.Item_Logistics;
import com.pelronex.models.OrderD;
import com.pelronex.models.Payment;
import com.pelronex.models.Person;
import com.pelronex.models.Promoter;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.models.WithdrawAccountUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements Database over a single SQLite file. The KEY_ constants are used three ways: as column
 * names in the CREATE statements, as ContentValues keys and as query projections. Renaming one
 * therefore changes the on-disk schema, which needs a DATABASE_VERSION bump and a matching
 * onUpgrade step, or existing installs will query a column that does not exist.
 */
public class DatabaseImp implements Database {
    /**
     * Column names are public so that other classes can name columns the same way. Table names
     * stay private, so all SQL against these tables goes through this class.
     */
    public static final String KEY_SEEDIMGSTR = "_seed_img_str";
    public static final String KEY_AMOUNT_RATE = "_amount_rate";
    public static final String KET_USERD_NICKNAME = "_user_nickname";
    public static final String KEY_BONUS_RECURSIVE = "_bonus_recursive";
    public static final String KEY_SEEDPAYBONUS = "_seed_pay_bonus";
    public static final String KEY_SEEDSTATUS = "_seed_status";
    public static final String KEY_SEEDTYPE = "_seed_type";
    public static final String KEY_RECORD_AMOUNT = "_record_amount";
    public static final String KEY_BONUS_DATE = "_bonus_date";
    public static final String KEY_BONUS_AMOUNT = "_bonus_amount";
    public static final String KEY_SEEDONLINE = "_seed_online";
    public static final String KEY_SEEDCONTACT = "_seed_contact";
    public static final String KEY_SEEDPRICE = "_seed_price";
    public static final String KEY_RECORD_STATUS = "_record_status";
    public static final String KEY_SEEDDESC = "_seed_desc";
    public static final String KEY_SEEDADDRESS = "_seed_address";
    public static final String KEY_SEEDSLOGAN = "_seed_slogan";
    /**
     * Despite the seed prefix, this column belongs to the bonus stage table. create_stage writes a
     * stage's expiry time into it as epoch milliseconds, and get_stage_list and
     * get_stage_with_seedid read it back into a Date.
     */
    public static final String KEY_SEED_DATE = "_seed_date";
    /**
     * Like KEY_SEEDAMOUNT and KEY_AMOUNT_RATE, this column lives in the bonus stage table, not the
     * seed table. All three are declared NOT NULL there, so a stage with a null value for any of
     * them is rejected and create_stage returns -1.
     */
    public static final String KEY_SEEDPERCENTAGE = "_seed_percentage";

    public static final String KEY_SEEDNAME = "_seed_name";
    /**
     * Links a bonus stage row to its seed. get_stage_with_seedid looks stages up by this column,
     * and removeBonusStage deletes by it.
     */
    public static final String KEY_STAGE_SEEDID = "_stage_seed_id";
    public static final String KEY_SEEDSUPPORTED = "_seed_supported";
    public static final String KEY_BONUS_EXPIRED = "_bonus_expired";

    public static final String KEY_RECORD_RECEIVER_ACCOUNT = "_record_receiver_account";
    public static final String KEY_RECORD_SENDER_ACCOUNT = "_record_sender_account";
    public static final String KEY_ITEM_SEED_ID = "_item_seed_id";
    public static final String KEY_ITEM_ORDER_ID = "_item_order_id";
    public static final String KEY_ITEM_NUMBER = "_item_number";
    public static final String KEY_ORDER_STATUS = "_order_status";
    public static final String KEY_ORDER_LOGISTICS = "_order_logistics";
    public static final String KEY_ORDER_NO = "_order_no";
    public static final String KEY_ORDER_AMOUNT = "_order_amount";
    public static final String KEY_PAYMENT_TXNAMT = "_payment_txn_amt";
    public static final String KEY_ALIPAY_USERNAME = "_alipay_username";
    public static final String KEY_ALIPAY_AMOUNT = "_alipay_amount";
    public static final String KEY_ALIPAY_DATE = "_alipay_date";
    public static final String KEY_ALIPAY_STATUS = "_alipay_status";
    public static final String KEY_ALIPAY_TYPE = "_alipay_type";
    public static final String KEY_ALIPAY_ACCOUNT = "_alipay_account";
    public static final String KEY_ALIPAY_ID = "_alipay_id";
    private static final String DATABASE_TABLE_ALIPAYDEPOSIT = "AlipayDepositTable";
    public static final String KEY_PAYMENT_ID = "_payment_id";
    public static final String KEY_PAYMENT_TYPE = "_payment_type";
    private static final String DATABASE_TABLE_PAYMENT = "PaymentTable";
    public static final String KEY_PAYMENT_SEEDID = "_payment_seed_id";
    public static final String KEY_PAYMENT_DATE = "_payment_date";
    public static final String KEY_PAYMENT_AMOUNT = "_payment_amount";
    public static final String KEY_ITEM_STATUS = "_item_status";
    public static final String KEY_ITEM_NOTE = "_item_note";
    public static final String KEY_ITEM_LOGISTICS_TYPE = "_item_logistics_type";
    public static final String KEY_ORDER_ID = "_order_id";
    public static final String KEY_ORDER_PAYEMNT_ID = "_order_payment_id";
    public static final String KEY_ORDER_CONTACT_ID = "_order_contact_id";
    private static final String DATABASE_TABLE_ITEM = "ItemTable";
    private static final String DATABASE_TABLE_ORDER = "OrderTable";
    public static final String KEY_ITEM_LOGISTICS_ITEM_ID = "_item_logistics_item_id";
    public static final String KEY_ITEM_ID = "_item_id";
    public static final String KEY_ITEM_LOGISTICS_ID = "_item_logistics_id";
    public static final String KEY_ITEM_LOGISTICS_NO = "_item_logistics_no";
    private static final String DATABASE_TABLE_ITEM_LOGISTICS = "ItemLogisticsTable";
    public static final String KEY_CONTACY_ID = "_contact_id";
    public static final String KEY_CONTACY_USERID = "_contact_user_id";
    private static final String DATABASE_TABLE_CONTACT = "ContactTable";
    public static final String KEY_CONTACY_NAME = "_contact_name";
    public static final String KEY_CONTACY_CITY = "_contact_city";
    public static final String KEY_CONTACY_MOBILE = "_contact_mobile";
    public static final String KEY_CONTACY_ADDRESS = "_contact_address";
    public static final String KEY_DISCOVERY_ID = "_discovery_id";
    public static final String KEY_DISCOVERY_SEEDID = "_discovery_seed_id";
    public static final String KEY_DISCOVERY_TAG = "_discovery_tag";
    private static final String DATABASE_TABLE_DISCOVERY = "DiscoveryTable";
    private static final String DATABASE_TABLE_PERSON = "PersonTable";
    public static final String KEY_PERSON_ALIPAY_ACCOUNT = "_person_alipay_account";
    public static final String KEY_PERSON_WECHAT_ACCOUNT = "_person_wechat_account";
    public static final String KEY_PERSON_CONTACT_ID = "_person_contact_id";
    public static final String KEY_PERSON_PERSON_STATUS = "_person_status";
    public static final String KEY_PERSON_ID = "_person_id";
    public static final String KEY_PERSON_FEEDBACK = "_person_feedback";
    public static final String KEY_PERSON_ADDRESS = "_person_address";
    public static final String KEY_PROMOTER_ACCOUNT = "_promoter_account";
    public static final String KEY_PROMOTER_AMOUNT = "_promoter_amount";
    private static final String DATABASE_TABLE_PROMOTER = "PromoterTable";
    public static final String KEY_INVITATIONREGISTER_ID = "_invitation_register_id";
    public static final String KEY_INVITATIONREGISTER_CODE = "_invitation_register_code";
    public static final String KEY_INVITATIONREGISTER_DATE = "_invitation_register_date";
    public static final String KEY_INVITATIONREGISTER_RECEIVERACCOUNT = "_invitation_register_receiver_account";
    public static final String KEY_INVITATIONREGISTER_REPLIED = "_invitation_register_replied";
    public static final String KEY_INVITATIONREGISTER_SENDERID = "_invitation_register_sender_id";
    private static final String DATABASE_TABLE_INVITATIONREGISTER = "InvitationRegister";
    public static final String KEY_WITHDRAW_STATUS = "_withdraw_status";
    private static final String DATABASE_TABLE_WITHDRAW = "Withdraw";
    public static final String KEY_WITHDRAW_DATE = "_withdraw_date";
    /**
     * Holds the same string as KEY_WITHDRAWACCOUNT_ID, but in the withdraw table. The two names
     * never clash because they sit in different tables. A withdraw row's value here can be passed
     * to get_widthdraw_account_with_id to find its account.
     */
    public static final String KEY_WITHDRAW_ACCOUNT_ID = "_withdraw_account_id";
    public static final String KEY_WITHDRAW_AMOUNT = "_withdraw_amount";
    public static final String KEY_WITHDRAW_ID = "_withdraw_id";
    private static final String DATABASE_TABLE_WITHDRAWACCOUNTUTILS = "WithdrawAccountUtils";
    public static final String KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT = "_withdraw_account_utils_num_attempt";
    public static final String KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID = "_withdraw_account_utils_account_id";
    public static final String KEY_WITHDRAWACCOUNTUTILS_ID = "_withdraw_account_utils_id";
    private static final String DATABASE_TABLE_WITHDRAWACCOUNT = "WithdrawAccountTable";
    public static final String KEY_WITHDRAWACCOUNT_ID = "_withdraw_account_id";
    public static final String KEY_WITHDRAWACCOUNT_BANK = "_withdraw_account_bank";
    public static final String KEY_WITHDRAWACCOUNT_ACCOUNTNO = "_withdraw_account_account_no";
    public static final String KEY_WITHDRAWACCOUNT_ACCOUNTNAME = "_withdraw_account_account_name";
    public static final String KEY_WITHDRAWACCOUNT_USERID = "_withdraw_account_user_id";
    public static final String KEY_WITHDRAWACCOUNT_STATUS = "_withdraw_account_status";
    public static final String KEY_WITHDRAWACCOUNT_DATE = "_withdraw_account_date";
    public static final String KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT = "_withdraw_account_default_account";
    public static final String KEY_USERD_EMAILPHONE = "_userd_emailphone";
    public static final String KEY_INVITATIONS_REPLIED = "_invitations_replied";
    public static final String KEY_INVITATIONS_DATE = "_invitations_date";
    public static final String KEY_INVITATIONS_SENDERID = "_invitations_sender_id";
    public static final String KEY_INVITATIONS_RECEIVER_ACCOUNT = "_invitations_receiver_account";
    public static final String KEY_INVITATIONS_SEEDID = "_invitations_seed_id";
    public static final String KEY_INVITATIONSID = "_invitations_id";
    private static final String DATABASE_TABLE_INVITATIONS = "InvitationsTable";
    public static final String KEY_USERD_ID = "_userd_id";
    public static final String KEY_USERD_PROFILEIMG = "_userd_profile_img";
    private static final String DATABASE_TABLE_USERD = "UserDTable";
    /**
     * Autoincrement surrogate key, used only by the seed, record, bonus, bonus stage and favorite
     * tables. Those five tables accept the same domain id more than once, as separate rows. Every
     * other table makes its domain id the primary key, so a second insert with the same id fails
     * and insert() returns -1.
     */
    public static final String KEY_ROWID = "_num";
    public static final String KEY_SEEDID = "_seed_id";
    private static final String DATABASE_TABLE_SEED = "SeedTable";

    public static final String KEY_STAGEID = "_bonus_stage_id";
    public static final String KEY_SEEDLINK = "_seed_link";

    private static final String DATABASE_TABLE_BONUS_STAGE = "BonusStageTable";
    public static final String KEY_SEEDAMOUNT = "_seed_amount";
    public static final String KEY_RECORDID = "_record_id";


    public static final String KEY_SENDERID = "_sender_id";
    public static final String KEY_RECORD_DATE = "_record_date";
    public static final String KEY_RECORD_TYPE = "_record_type";
    public static final String KEY_RECEIVERID = "_receiver_id";
    public static final String KEY_RECORD_SEEDID = "_record_seed_id";
    public static final String KEY_BONUSID = "_bonus_id";
    public static final String KEY_BONUS_SEEDID = "_bonus_seed_id";
    public static final String KEY_FAVORITEID = "_favorite_id";
    public static final String KEY_FAVORITE_SEEDID = "_favorite_seed_id";
    /**
     * File name handed to SQLiteOpenHelper. The database lives in the app's private database
     * directory under this name.
     */
    private static final String DATABASE_NAME = "Pelronex_db";
    private static final String DATABASE_TABLE_RECORD = "RecordTable";
    private static final String DATABASE_TABLE_BONUS = "BonusTable";
    private static final String DATABASE_TABLE_FAVORITE = "FavoriteTable";
    /**
     * Schema version passed to the helper. When the stored version is lower, the next
     * getWritableDatabase call runs onUpgrade with the old and new numbers. onUpgrade only has
     * steps that start at version 4 or 5, so any other starting version gets no schema change.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * Kept only to build the helper in open(); no query uses it directly.
     */
    private final Context ourContext;
    /**
     * Null until open() runs. close() dereferences it, so open() must come first.
     */
    private DbHelper ourHelper;
    /**
     * Writable handle shared by every data method. It is set in open() and is not usable after
     * close() until open() runs again.
     */
    private SQLiteDatabase ourDatabase;

    /**
     * Does no database work. Nothing is opened or created until open() is called.
     */
    public DatabaseImp(Context context) {
        ourContext = context;
    }

    /**
     * Closing the helper also closes the database it handed out, so ourDatabase must not be used
     * until the next open(). Both methods are synchronized on this instance, so a close cannot
     * interleave with a reopen on another thread.
     */
    public synchronized void close(){
        ourHelper.close();
    }

    @Override
    public long create_seed_not_supported(Seed s) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SEEDID, s.getId());
        cv.put(KEY_SEEDNAME, s.getName());
        cv.put(KEY_SEEDTYPE, s.getType());
        cv.put(KEY_SEEDDESC, s.getDescription());
        cv.put(KEY_SEEDONLINE, s.getOnline());
        cv.put(KEY_SEEDLINK, s.getLink_for_sale());
        cv.put(KEY_SEEDCONTACT, s.getContact());
        cv.put(KEY_SEEDADDRESS, s.getAddress());
        cv.put(KEY_SEEDPRICE, s.getPrice());
        cv.put(KEY_SEEDPAYBONUS, s.getPay_bonus());
        cv.put(KEY_SEEDIMGSTR, s.getImage_str());
        cv.put(KEY_SEEDSTATUS, s.getSeed_status());
        // get_seeds, get_not_online_seeds and get_seed_supported all sort or filter on this 0/1
        // value, so any other number would leave the seed out of those lists.
        cv.put(KEY_SEEDSUPPORTED,0);
        cv.put(KEY_SEEDSLOGAN, s.getSlogan());
        return ourDatabase.insert(DATABASE_TABLE_SEED, null, cv);
    }

    @Override
    public long create_seed_supported(Seed s) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SEEDID, s.getId());
        cv.put(KEY_SEEDNAME, s.getName());
        cv.put(KEY_SEEDTYPE, s.getType());
        cv.put(KEY_SEEDDESC, s.getDescription());
        cv.put(KEY_SEEDONLINE, s.getOnline());
        cv.put(KEY_SEEDLINK, s.getLink_for_sale());
        cv.put(KEY_SEEDCONTACT, s.getContact());
        cv.put(KEY_SEEDADDRESS, s.getAddress());
        cv.put(KEY_SEEDPRICE, s.getPrice());
        cv.put(KEY_SEEDPAYBONUS, s.getPay_bonus());
        cv.put(KEY_SEEDIMGSTR, s.getImage_str());
        cv.put(KEY_SEEDSTATUS, s.getSeed_status());
        cv.put(KEY_SEEDSUPPORTED,1);
        cv.put(KEY_SEEDSLOGAN, s.getSlogan());
        return ourDatabase.insert(DATABASE_TABLE_SEED, null, cv);
    }

    @Override
    public long create_stage(Bonus_Stage stage) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_STAGEID, stage.getId());
        cv.put(KEY_BONUS_RECURSIVE, stage.getRecursive());
        cv.put(KEY_SEEDAMOUNT, stage.getAmount());
        cv.put(KEY_SEEDPERCENTAGE, stage.getPercentage());
        cv.put(KEY_AMOUNT_RATE, stage.getAmount_rate());
        cv.put(KEY_SEED_DATE, stage.getExpire_date().getTime());
        cv.put(KEY_STAGE_SEEDID, stage.getSeed_id());
        cv.put(KEY_BONUS_EXPIRED, stage.getExpired());
        return ourDatabase.insert(DATABASE_TABLE_BONUS_STAGE, null, cv);
    }

    /**
     * The deposit id is the table's primary key, so inserting an id that is already stored fails
     * with -1 and the old row stays unchanged. getDate() must be non-null. Its time is stored as
     * epoch milliseconds and rebuilt with new Date in get_alipay_list and get_alipay_with_id.
     */
    public long create_alipay(Alipay_Deposit alipay) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ALIPAY_ID, alipay.getId());
        cv.put(KEY_ALIPAY_USERNAME, alipay.getUsername());
        cv.put(KEY_ALIPAY_AMOUNT, alipay.getAmount());
        cv.put(KEY_ALIPAY_DATE, alipay.getDate().getTime());
        cv.put(KEY_ALIPAY_STATUS,alipay.getDeposit_status());
        cv.put(KEY_ALIPAY_TYPE,alipay.getType());
        cv.put(KEY_ALIPAY_ACCOUNT,alipay.getAccount());
        return ourDatabase.insert(DATABASE_TABLE_ALIPAYDEPOSIT, null, cv);
    }

    @Override
    public long create_record(Record r) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_RECORDID, r.getId().toString());
        cv.put(KEY_RECORD_SEEDID, r.getSeed_id().toString());
        cv.put(KEY_RECORD_DATE, r.getDate().getTime());
        cv.put(KEY_RECORD_TYPE, r.getType());
        cv.put(KEY_RECORD_AMOUNT,r.getAmount());
        cv.put(KEY_RECORD_RECEIVER_ACCOUNT,r.getReceiver_account());
        cv.put(KEY_RECORD_SENDER_ACCOUNT,r.getSender_account());
        cv.put(KEY_RECORD_STATUS,r.getStatus());
        return ourDatabase.insert(DATABASE_TABLE_RECORD, null, cv);
    }

    /**
     * Payment id is the primary key, so a payment that is already stored is not overwritten and
     * insert returns -1. The date is stored as epoch milliseconds.
     */
    public long create_payment(Payment payment) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PAYMENT_ID, payment.getId());
        cv.put(KEY_PAYMENT_SEEDID, payment.getSeed_id());
        cv.put(KEY_PAYMENT_TYPE, payment.getPaymentType());
        cv.put(KEY_PAYMENT_DATE, payment.getDate().getTime());
        cv.put(KEY_PAYMENT_TXNAMT, payment.getTxnAmt());
        cv.put(KEY_PAYMENT_AMOUNT,payment.getAmount());
        return ourDatabase.insert(DATABASE_TABLE_PAYMENT, null, cv);
    }
    /**
     * The log line runs before the insert, so it appears whether or not the row is stored. Item id
     * is the primary key, so a repeated id makes insert return -1.
     */
    public long create_item(Item item) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ITEM_ID, item.getId());
        cv.put(KEY_ITEM_ORDER_ID, item.getOrder_id());
        cv.put(KEY_ITEM_SEED_ID, item.getSeed_id());
        cv.put(KEY_ITEM_NUMBER, item.getNumber());
        cv.put(KEY_ITEM_NOTE, item.getNote());
        cv.put(KEY_ITEM_STATUS,item.getStatus());
        Log.i("DATABASE_TABLE_ITEM","item created");
        return ourDatabase.insert(DATABASE_TABLE_ITEM, null, cv);
    }
    /**
     * Orders are keyed by order id. A second insert with the same id fails with -1 instead of
     * replacing the stored order.
     */
    public long create_order(OrderD orderD) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ORDER_ID, orderD.getId());
        cv.put(KEY_ORDER_PAYEMNT_ID, orderD.getPayment_id());
        cv.put(KEY_ORDER_LOGISTICS, orderD.getLogistics());
        cv.put(KEY_ORDER_STATUS, orderD.getOrder_status());
        cv.put(KEY_ORDER_NO, orderD.getOrder_no());
        cv.put(KEY_ORDER_AMOUNT, orderD.getOrder_amount());
        cv.put(KEY_ORDER_CONTACT_ID, orderD.getContact_id());
        Log.i("DATABASE_TABLE_ORDER","order created");
        return ourDatabase.insert(DATABASE_TABLE_ORDER, null, cv);
    }
    /**
     * Keyed by its own id. get_item_logistics_with_id, however, looks rows up by the item id
     * column.
     */
    public long create_item_logistics(Item_Logistics item_Logistics) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ITEM_LOGISTICS_ID, item_Logistics.getId());
        cv.put(KEY_ITEM_LOGISTICS_ITEM_ID, item_Logistics.getItem_id());
        cv.put(KEY_ITEM_LOGISTICS_NO, item_Logistics.getLogistics_no());
        cv.put(KEY_ITEM_LOGISTICS_TYPE, item_Logistics.getLogistics_type());
        Log.i("DATABASE_TABLE_ITEM_LOGISTICS","item_logistics created");
        return ourDatabase.insert(DATABASE_TABLE_ITEM_LOGISTICS, null, cv);
    }
    /**
     * Updates every seed row whose seed id matches; there can be more than one, since the table is
     * keyed by _num. The supported flag is set to 0. Price and pay bonus are not in the values, so
     * they keep whatever was stored. If no row matches, nothing changes and nothing reports it.
     */
    public void update_seed_not_support(Seed s) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SEEDNAME, s.getName());
        cv.put(KEY_SEEDTYPE, s.getType());
        cv.put(KEY_SEEDDESC, s.getDescription());
        cv.put(KEY_SEEDONLINE, s.getOnline());
        cv.put(KEY_SEEDLINK, s.getLink_for_sale());
        cv.put(KEY_SEEDCONTACT, s.getContact());
        cv.put(KEY_SEEDADDRESS, s.getAddress());
        cv.put(KEY_SEEDIMGSTR, s.getImage_str());
        cv.put(KEY_SEEDSTATUS, s.getSeed_status());
        cv.put(KEY_SEEDSUPPORTED,0);
        cv.put(KEY_SEEDSLOGAN, s.getSlogan());
        ourDatabase.update(DATABASE_TABLE_SEED,cv,KEY_SEEDID+"='"+s.getId()+"'",null);
    }
    /**
     * Same as update_seed_not_support, except that it also rewrites price and pay bonus and sets
     * the supported flag to 1.
     */
    public void update_seed_support(Seed s) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SEEDNAME, s.getName());
        cv.put(KEY_SEEDTYPE, s.getType());
        cv.put(KEY_SEEDDESC, s.getDescription());
        cv.put(KEY_SEEDONLINE, s.getOnline());
        cv.put(KEY_SEEDLINK, s.getLink_for_sale());
        cv.put(KEY_SEEDCONTACT, s.getContact());
        cv.put(KEY_SEEDADDRESS, s.getAddress());
        cv.put(KEY_SEEDPRICE, s.getPrice());
        cv.put(KEY_SEEDPAYBONUS, s.getPay_bonus());
        cv.put(KEY_SEEDIMGSTR, s.getImage_str());
        cv.put(KEY_SEEDSTATUS, s.getSeed_status());
        cv.put(KEY_SEEDSUPPORTED,1);
        cv.put(KEY_SEEDSLOGAN, s.getSlogan());
        ourDatabase.update(DATABASE_TABLE_SEED,cv,KEY_SEEDID+"='"+s.getId()+"'",null);
    }
    /**
     * The Long is quoted into the where clause. The id column has NUMERIC affinity, so '7'
     * compares equal to a stored 7. A null id becomes the text 'null', which matches no numeric
     * id, so nothing is updated. Only the status column changes, to the fixed value "Valid".
     */
    public void updateWithdrawAccountStatus(Long account_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_WITHDRAWACCOUNT_STATUS, "Valid");
        ourDatabase.update(DATABASE_TABLE_WITHDRAWACCOUNT,cv,KEY_WITHDRAWACCOUNT_ID+"='"+account_id+"'",null);
    }
    /**
     * create_person stored the id through person.getId()+"", but NUMERIC affinity turned it back
     * into an integer. That is why this quoted-id match finds the row. This method and the other
     * person updaters each change one column only.
     */
    public void updatePersonAddress(String address, Long person_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PERSON_ADDRESS, address);
        ourDatabase.update(DATABASE_TABLE_PERSON,cv,KEY_PERSON_ID+"='"+person_id+"'",null);
    }
    public void updatePersonAlipayAccount(String alipay_account, Long person_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PERSON_ALIPAY_ACCOUNT, alipay_account);
        ourDatabase.update(DATABASE_TABLE_PERSON,cv,KEY_PERSON_ID+"='"+person_id+"'",null);
    }
    public void updatePersonWechatAccount(String wechat_account, Long person_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PERSON_WECHAT_ACCOUNT, wechat_account);
        ourDatabase.update(DATABASE_TABLE_PERSON,cv,KEY_PERSON_ID+"='"+person_id+"'",null);
    }
    /**
     * Takes no status argument: it always writes "Pending" for the given person.
     */
    public void updatePersonStatus(Long person_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PERSON_PERSON_STATUS, "Pending");
        ourDatabase.update(DATABASE_TABLE_PERSON,cv,KEY_PERSON_ID+"='"+person_id+"'",null);
    }
    /**
     * Writes only the contact id link. The contact row itself is managed by create_contact and
     * update_contact_by_id.
     */
    public void updatePersonContactId(Long person_id,Long contact_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PERSON_CONTACT_ID, contact_id);
        ourDatabase.update(DATABASE_TABLE_PERSON,cv,KEY_PERSON_ID+"='"+person_id+"'",null);
    }
    /**
     * Always sets the withdraw's status to "Canceled"; the row stays in the table.
     */
    public void updateWithdrawStatus(Long withdraw_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_WITHDRAW_STATUS, "Canceled");
        ourDatabase.update(DATABASE_TABLE_WITHDRAW,cv,KEY_WITHDRAW_ID+"='"+withdraw_id+"'",null);
    }
    /**
     * Always sets the deposit's status to "Canceled", keeping the row, in the same way as
     * updateWithdrawStatus.
     */
    public void updateAlipayStatus(Long alipay_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ALIPAY_STATUS,"Canceled");
        ourDatabase.update(DATABASE_TABLE_ALIPAYDEPOSIT,cv,KEY_ALIPAY_ID+"='"+alipay_id+"'",null);
    }
    /**
     * Sets the fixed status "Replied". The overload that takes two strings writes any status and
     * binds the id as a parameter instead.
     */
    public void updateRecordStatus(Long record_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_RECORD_STATUS,"Replied");
        ourDatabase.update(DATABASE_TABLE_RECORD,cv,KEY_RECORDID+"='"+record_id+"'",null);
    }
    @Override
    public long create_bonus(Bonus b) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_BONUSID, b.getId().toString());
        cv.put(KEY_SENDERID, b.getSender_id());
        cv.put(KEY_RECEIVERID, b.getReceiver_id());
        cv.put(KEY_BONUS_SEEDID, b.getSeed_id());
        cv.put(KEY_BONUS_AMOUNT, b.getAmount());
        cv.put(KEY_BONUS_DATE,b.getDate().getTime());
        return ourDatabase.insert(DATABASE_TABLE_BONUS, null, cv);
    }

    /**
     * Both ids are written as strings and come back as integers through NUMERIC affinity. The
     * table is keyed by _num, so duplicates are possible unless the caller checks, as
     * save_favorites_server_to_db does.
     */
    public long create_favorite(Favorite favorite) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_FAVORITEID, favorite.getId().toString());
        cv.put(KEY_FAVORITE_SEEDID, favorite.getSeed_id().toString());
        return ourDatabase.insert(DATABASE_TABLE_FAVORITE, null, cv);
    }

    /**
     * The promoter account is a TEXT primary key, so saving an account that is already stored
     * fails with -1. The stored amount is then left as it was.
     */
    public long create_promoter(Promoter promoter) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PROMOTER_ACCOUNT, promoter.getAccount());
        cv.put(KEY_PROMOTER_AMOUNT, promoter.getAmount());
        return ourDatabase.insert(DATABASE_TABLE_PROMOTER, null, cv);
    }
    /**
     * Contact id is the primary key. All five other columns are NOT NULL, so a null name, city,
     * address or mobile makes the insert fail with -1.
     */
    public long create_contact(Contact contact) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_CONTACY_ID, contact.getId());
        cv.put(KEY_CONTACY_USERID, contact.getUser_id());
        cv.put(KEY_CONTACY_NAME, contact.getName());
        cv.put(KEY_CONTACY_MOBILE,contact.getMobile());
        cv.put(KEY_CONTACY_ADDRESS,contact.getAddress());
        cv.put(KEY_CONTACY_CITY,contact.getCity());
        return ourDatabase.insert(DATABASE_TABLE_CONTACT, null, cv);
    }
    /**
     * Returns nothing, so the -1 that insert gives for an already stored person id is dropped. In
     * that case the old row stays. Changes to an existing person go through the updatePerson
     * methods instead.
     */
    public void create_person(Person person) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PERSON_ID, person.getId()+"");
        cv.put(KEY_PERSON_FEEDBACK, person.getFeedback());
        cv.put(KEY_PERSON_ADDRESS, person.getAddress());
        cv.put(KEY_PERSON_PERSON_STATUS,person.getPerson_status());
        cv.put(KEY_PERSON_ALIPAY_ACCOUNT,person.getAlipay_account());
        cv.put(KEY_PERSON_WECHAT_ACCOUNT,person.getWechat_account());
        cv.put(KEY_PERSON_CONTACT_ID,person.getContact_id());
        ourDatabase.insert(DATABASE_TABLE_PERSON, null, cv);
    }

    /**
     * Both ids are written as decimal strings and stored as integers by NUMERIC affinity.
     * Discovery id is the primary key, so repeats are rejected.
     */
    public long create_discovery(Discovery discovery) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_DISCOVERY_ID, Long.toString(discovery.getId()));
        cv.put(KEY_DISCOVERY_SEEDID, Long.toString(discovery.getSeed_id()));
        cv.put(KEY_DISCOVERY_TAG,discovery.getTag());
        return ourDatabase.insert(DATABASE_TABLE_DISCOVERY, null, cv);
    }


    /**
     * Invitation id is the primary key. A repeat is rejected by insert, and since the result is
     * ignored, it is dropped silently.
     */
    public void create_invitations(Invitations invitations) throws SQLException{
        ContentValues cv = new ContentValues();
        cv.put(KEY_INVITATIONSID, invitations.getId());
        cv.put(KEY_INVITATIONS_REPLIED, invitations.getReplied());
        cv.put(KEY_INVITATIONS_SEEDID, invitations.getSeed_id());
        cv.put(KEY_INVITATIONS_RECEIVER_ACCOUNT,invitations.getReceiver_account());
        cv.put(KEY_INVITATIONS_SENDERID, invitations.getSender_id());
        // Invitations keep their date as text in this fixed pattern, unlike the epoch milliseconds
        // used elsewhere. The readers parse the same pattern back. The fields are zero-padded and
        // run from year down to second, so text order is time order; this is why ORDER BY on the
        // date column in DESC order returns the newest first. Format and parse both use the
        // default time zone.
        SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpDate.format(invitations.getDate());
        cv.put(KEY_INVITATIONS_DATE, date);
        ourDatabase.insert(DATABASE_TABLE_INVITATIONS,null,cv);
    }
    /**
     * The user id is the primary key, so an id that is already stored is not replaced.
     * save_userd_list checks by email/phone first and updates the nickname instead.
     */
    public void create_userd(Userd userd) throws SQLException{
        ContentValues cv = new ContentValues();
        cv.put(KEY_USERD_ID, userd.getId());
        cv.put(KET_USERD_NICKNAME, userd.getNickname());
        cv.put(KEY_USERD_EMAILPHONE, userd.getEmailphone());
        cv.put(KEY_USERD_PROFILEIMG, userd.getProfile_img());
        ourDatabase.insert(DATABASE_TABLE_USERD,null,cv);
    }


    /**
     * Account id is the primary key. getDate() must be non-null; its time is stored in
     * milliseconds.
     */
    public long create_withdraw_account(WithdrawAccount account) throws SQLException{
        ContentValues cv = new ContentValues();
        cv.put(KEY_WITHDRAWACCOUNT_ID, account.getId());
        cv.put(KEY_WITHDRAWACCOUNT_ACCOUNTNO, account.getAccount_no());
        cv.put(KEY_WITHDRAWACCOUNT_ACCOUNTNAME, account.getAccount_name());
        cv.put(KEY_WITHDRAWACCOUNT_BANK,account.getBank());
        cv.put(KEY_WITHDRAWACCOUNT_STATUS,account.getStatus());
        cv.put(KEY_WITHDRAWACCOUNT_DATE,account.getDate().getTime());
        cv.put(KEY_WITHDRAWACCOUNT_USERID,account.getUser_id());
        cv.put(KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT,account.getDefault_account());
        return ourDatabase.insert(DATABASE_TABLE_WITHDRAWACCOUNT,null,cv);
    }

    /**
     * The date is stored as epoch milliseconds. The replied value is stored as given, and the two
     * register list queries compare it to the exact texts 'false' and 'true'.
     */
    public long create_invitationRegister(InvitationRegister iRegister) throws SQLException{
        ContentValues cv = new ContentValues();
        cv.put(KEY_INVITATIONREGISTER_ID, iRegister.getId());
        cv.put(KEY_INVITATIONREGISTER_CODE, iRegister.getInvitation_code());
        cv.put(KEY_INVITATIONREGISTER_SENDERID, iRegister.getSender_id());
        cv.put(KEY_INVITATIONREGISTER_RECEIVERACCOUNT,iRegister.getReceiver_account());
        cv.put(KEY_INVITATIONREGISTER_REPLIED, iRegister.getReplied());
        cv.put(KEY_INVITATIONREGISTER_DATE, iRegister.getDate().getTime());
        return ourDatabase.insert(DATABASE_TABLE_INVITATIONREGISTER,null,cv);
    }

    /**
     * The attempt count stored here is what update_withdraw_account_util_num reads and increments
     * later, looked up by the withdraw account id rather than by this row's own id.
     */
    public long create_withdraw_account_util(WithdrawAccountUtils account) throws SQLException{
        ContentValues cv = new ContentValues();
        cv.put(KEY_WITHDRAWACCOUNTUTILS_ID, account.getId());
        cv.put(KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID, account.getWithdraw_account_id());
        cv.put(KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT, account.getNum_attempt());
        return ourDatabase.insert(DATABASE_TABLE_WITHDRAWACCOUNTUTILS,null,cv);
    }


    /**
     * The amount is stored in a TEXT column and read back with getString, so it keeps whatever
     * text form getAmount produced.
     */
    public long create_withdraw(Withdraw withdraw) throws SQLException{
        ContentValues cv = new ContentValues();
        cv.put(KEY_WITHDRAW_ID, withdraw.getId());
        cv.put(KEY_WITHDRAW_AMOUNT, withdraw.getAmount());
        cv.put(KEY_WITHDRAW_DATE, withdraw.getDate().getTime());
        cv.put(KEY_WITHDRAW_ACCOUNT_ID,withdraw.getAccount_id());
        cv.put(KEY_WITHDRAW_STATUS, withdraw.getWithdraw_status());
        return ourDatabase.insert(DATABASE_TABLE_WITHDRAW,null,cv);
    }

    @Override
    public ArrayList<Record> get_records() throws SQLException {
        String[] temp = new String[] {KEY_RECORDID, KEY_RECORD_AMOUNT, KEY_RECORD_SENDER_ACCOUNT,
                KEY_RECORD_SEEDID, KEY_RECORD_DATE, KEY_RECORD_RECEIVER_ACCOUNT,
                KEY_RECORD_TYPE,KEY_RECORD_STATUS};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, null, null, null, null,
                KEY_RECORD_DATE+" ASC");
        ArrayList<Record> records = new ArrayList<Record>();
        int index_id = cursor.getColumnIndex(KEY_RECORDID);
        int index_seedid = cursor.getColumnIndex(KEY_RECORD_SEEDID);
        int index_date = cursor.getColumnIndex(KEY_RECORD_DATE);
        int index_type = cursor.getColumnIndex(KEY_RECORD_TYPE);
        int index_amount = cursor.getColumnIndex(KEY_RECORD_AMOUNT);
        int index_sender_account = cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
        int index_receiver_account = cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
        int index_status = cursor.getColumnIndex(KEY_RECORD_STATUS);
        // On an empty cursor, moveToLast fails and leaves the position before the first row.
        // isBeforeFirst is then true at once, so the list stays empty. Otherwise moveToPrevious
        // from row 0 steps before the first row and ends the loop.
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long seed_id = cursor.getLong(index_seedid);
            Long date = cursor.getLong(index_date);
            String type = cursor.getString(index_type);
            Double amount = cursor.getDouble(index_amount);
            String sender_account = cursor.getString(index_sender_account);
            String receiver_account = cursor.getString(index_receiver_account);
            String status = cursor.getString(index_status);
            // The Record constructor takes type before the two accounts and the date last, an
            // order that differs from the projection. The index variables keep the mapping correct
            // whatever the column order.
            Record r = new Record(id, type, sender_account, receiver_account, amount, seed_id,
                    new Date(date),status);
            records.add(r);
        }
        cursor.close();
        return records;
    }

    @Override
    public ArrayList<Record> get_records_with_status(String s) throws SQLException {
        String[] temp = new String[] {KEY_RECORDID, KEY_RECORD_AMOUNT, KEY_RECORD_SENDER_ACCOUNT,
                KEY_RECORD_SEEDID, KEY_RECORD_DATE, KEY_RECORD_RECEIVER_ACCOUNT,
                KEY_RECORD_TYPE,KEY_RECORD_STATUS};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, KEY_RECORD_STATUS+"=?",
                new String[] {String.valueOf(s)}, null, null, KEY_RECORD_DATE+" ASC");
        ArrayList<Record> records = new ArrayList<Record>();
        int index_id = cursor.getColumnIndex(KEY_RECORDID);
        int index_seedid = cursor.getColumnIndex(KEY_RECORD_SEEDID);
        int index_date = cursor.getColumnIndex(KEY_RECORD_DATE);
        int index_type = cursor.getColumnIndex(KEY_RECORD_TYPE);
        int index_amount = cursor.getColumnIndex(KEY_RECORD_AMOUNT);
        int index_sender_account = cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
        int index_receiver_account = cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
        int index_status = cursor.getColumnIndex(KEY_RECORD_STATUS);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long seed_id = cursor.getLong(index_seedid);
            Long date = cursor.getLong(index_date);
            String type = cursor.getString(index_type);
            Double amount = cursor.getDouble(index_amount);
            String sender_account = cursor.getString(index_sender_account);
            String receiver_account = cursor.getString(index_receiver_account);
            String status = cursor.getString(index_status);
            Record r = new Record(id, type, sender_account, receiver_account, amount, seed_id,
                    new Date(date),status);
            records.add(r);
        }
        cursor.close();
        return records;
    }
    /**
     * Lists a user's contacts in reverse of the cursor order, which has no ORDER BY. The user id
     * is quoted into the clause and matched numerically through NUMERIC affinity.
     */
    public ArrayList<Contact> get_contact_list(Long user_id) throws  SQLException{
        String[] temp = new String[] {KEY_CONTACY_ID, KEY_CONTACY_USERID, KEY_CONTACY_NAME,
                KEY_CONTACY_MOBILE, KEY_CONTACY_ADDRESS, KEY_CONTACY_CITY};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_CONTACT, temp, KEY_CONTACY_USERID + "='" + user_id + "'",
                null, null, null, null);
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        int index_id = cursor.getColumnIndex(KEY_CONTACY_ID);
        int index_user_id = cursor.getColumnIndex(KEY_CONTACY_USERID);
        int index_name = cursor.getColumnIndex(KEY_CONTACY_NAME);
        // getColumnIndexOrThrow throws IllegalArgumentException if the city column is missing from
        // the cursor, where the neighbouring getColumnIndex calls would return -1.
        int index_city = cursor.getColumnIndexOrThrow(KEY_CONTACY_CITY);
        int index_address = cursor.getColumnIndex(KEY_CONTACY_ADDRESS);
        int index_mobile = cursor.getColumnIndex(KEY_CONTACY_MOBILE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long userId = cursor.getLong(index_user_id);
            String name = cursor.getString(index_name);
            String city = cursor.getString(index_city);
            String address = cursor.getString(index_address);
            String mobile = cursor.getString(index_mobile);

            // The constructor takes city before address and mobile, unlike the projection order.
            Contact c = new Contact(id,userId,name,city,address,mobile);
            contacts.add(c);
        }
        cursor.close();
        return contacts;
    }
    /**
     * Returns the first contact with this id, or null when there is none. The cursor is closed on
     * both branches.
     */
    public Contact get_contact_with_id(Long id) throws  SQLException{
        String[] temp = new String[] {KEY_CONTACY_ID, KEY_CONTACY_USERID, KEY_CONTACY_NAME,
                KEY_CONTACY_MOBILE, KEY_CONTACY_ADDRESS, KEY_CONTACY_CITY};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_CONTACT, temp, KEY_CONTACY_ID + "='" + id + "'",
                null, null, null, null);
        int index_id = cursor.getColumnIndex(KEY_CONTACY_ID);
        int index_user_id = cursor.getColumnIndex(KEY_CONTACY_USERID);
        int index_name = cursor.getColumnIndex(KEY_CONTACY_NAME);
        int index_city = cursor.getColumnIndex(KEY_CONTACY_CITY);
        int index_address = cursor.getColumnIndex(KEY_CONTACY_ADDRESS);
        int index_mobile = cursor.getColumnIndex(KEY_CONTACY_MOBILE);
        Contact contact = new Contact();
        if(cursor!=null&&cursor.moveToFirst()) {
            contact.setId(cursor.getLong(index_id));
            contact.setUser_id(cursor.getLong(index_user_id));
            contact.setName(cursor.getString(index_name));
            contact.setMobile(cursor.getString(index_mobile));
            contact.setCity(cursor.getString(index_city));
            contact.setAddress(cursor.getString(index_address));
            cursor.close();
        } else {
            cursor.close();
            contact = null;
        }
        return contact;
    }
    /**
     * Returns null when no order has this id. Otherwise it returns the first matching row with all
     * seven fields filled.
     */
    public OrderD get_order_with_id(Long id) throws SQLException{
        String[] temp = new String[] {KEY_ORDER_ID, KEY_ORDER_PAYEMNT_ID, KEY_ORDER_STATUS,
                KEY_ORDER_LOGISTICS, KEY_ORDER_NO, KEY_ORDER_AMOUNT,KEY_ORDER_CONTACT_ID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_ORDER,temp,KEY_ORDER_ID+"='"+id+"'",null,
                null,null,null);
        int index_id = cursor.getColumnIndex(KEY_ORDER_ID);
        int index_payment_id = cursor.getColumnIndex(KEY_ORDER_PAYEMNT_ID);
        int index_status = cursor.getColumnIndex(KEY_ORDER_STATUS);
        int index_logistics = cursor.getColumnIndex(KEY_ORDER_LOGISTICS);
        int index_order_no = cursor.getColumnIndex(KEY_ORDER_NO);
        int index_amount = cursor.getColumnIndex(KEY_ORDER_AMOUNT);
        int index_contact_id = cursor.getColumnIndex(KEY_ORDER_CONTACT_ID);
        OrderD orderD = new OrderD();
        if(cursor!=null&&cursor.moveToFirst()) {
            orderD.setId(cursor.getLong(index_id));
            orderD.setPayment_id(cursor.getLong(index_payment_id));
            orderD.setOrder_no(cursor.getString(index_order_no));
            orderD.setOrder_status(cursor.getString(index_status));
            orderD.setLogistics(cursor.getString(index_logistics));
            orderD.setContact_id(cursor.getLong(index_contact_id));
            orderD.setOrder_amount(cursor.getDouble(index_amount));
        }else {
            cursor.close();
            orderD =null;
        }
        return orderD;
    }
    /**
     * The parameter is matched against the item id column, not the logistics row's own id. This
     * returns the first logistics row attached to that item, or null.
     */
    public Item_Logistics get_item_logistics_with_id(Long item_id) throws SQLException {
        String[] temp = new String[] {KEY_ITEM_LOGISTICS_ID, KEY_ITEM_LOGISTICS_ITEM_ID, KEY_ITEM_LOGISTICS_NO,
                KEY_ITEM_LOGISTICS_TYPE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_ITEM_LOGISTICS,temp,KEY_ITEM_LOGISTICS_ITEM_ID+"='"+item_id+"'",null,
                null,null,null);
        int index_id = cursor.getColumnIndex(KEY_ITEM_LOGISTICS_ID);
        int index_item_id = cursor.getColumnIndex(KEY_ITEM_LOGISTICS_ITEM_ID);
        int index_item_logistics_no = cursor.getColumnIndex(KEY_ITEM_LOGISTICS_NO);
        int index_item_logistics_type = cursor.getColumnIndex(KEY_ITEM_LOGISTICS_TYPE);
        Item_Logistics item_Logistics = new Item_Logistics();
        if(cursor!=null&&cursor.moveToFirst()) {
            item_Logistics.setId(cursor.getLong(index_id));
            item_Logistics.setItem_id(cursor.getLong(index_item_id));
            item_Logistics.setLogistics_no(cursor.getString(index_item_logistics_no));
            item_Logistics.setLogistics_type(cursor.getString(index_item_logistics_type));
            cursor.close();
        } else {
            cursor.close();
            item_Logistics=null;
        }
        return item_Logistics;
    }
    /**
     * Looks up by item id, which is the primary key, so there is at most one row. Returns null
     * when there is none.
     */
    public Item get_item_with_id(Long item_id) throws SQLException{
        String[] temp = new String[] {KEY_ITEM_ID, KEY_ITEM_ORDER_ID, KEY_ITEM_SEED_ID,
                KEY_ITEM_NUMBER, KEY_ITEM_NOTE, KEY_ITEM_STATUS};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_ITEM,temp,KEY_ITEM_ID+"='"+item_id+"'",null,
                null,null,null);
        int index_id = cursor.getColumnIndex(KEY_ITEM_ID);
        int index_order_id = cursor.getColumnIndex(KEY_ITEM_ORDER_ID);
        int index_seed_id = cursor.getColumnIndex(KEY_ITEM_SEED_ID);
        int index_number = cursor.getColumnIndex(KEY_ITEM_NUMBER);
        int index_note = cursor.getColumnIndex(KEY_ITEM_NOTE);
        int index_status= cursor.getColumnIndex(KEY_ITEM_STATUS);
        Item item = new Item();
        if(cursor!=null&&cursor.moveToFirst()) {
            item.setId(cursor.getLong(index_id));
            item.setOrder_id(cursor.getLong(index_order_id));
            item.setSeed_id(cursor.getLong(index_seed_id));
            item.setNumber(cursor.getInt(index_number));
            item.setNote(cursor.getString(index_note));
            item.setStatus(cursor.getString(index_status));
            cursor.close();
        } else {
            cursor.close();
            item=null;
        }
        return item;
    }
    /**
     * All items of one order, collected by walking the cursor backwards. The query has no ORDER
     * BY, so the result is the reverse of SQLite's scan order.
     */
    public ArrayList<Item> get_item_with_order_id(Long order_id) throws  SQLException{
        String[] temp = new String[] {KEY_ITEM_ID, KEY_ITEM_ORDER_ID, KEY_ITEM_SEED_ID,
                KEY_ITEM_NUMBER, KEY_ITEM_NOTE, KEY_ITEM_STATUS};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_ITEM, temp, KEY_ITEM_ORDER_ID + "='" + order_id + "'",
                null, null, null, null);
        int index_id = cursor.getColumnIndex(KEY_ITEM_ID);
        int index_order_id = cursor.getColumnIndex(KEY_ITEM_ORDER_ID);
        int index_seed_id = cursor.getColumnIndex(KEY_ITEM_SEED_ID);
        int index_number = cursor.getColumnIndex(KEY_ITEM_NUMBER);
        int index_note = cursor.getColumnIndex(KEY_ITEM_NOTE);
        int index_status= cursor.getColumnIndex(KEY_ITEM_STATUS);

        ArrayList<Item> item_list = new ArrayList<Item>();
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Item item = new Item();
            item.setId(cursor.getLong(index_id));
            item.setOrder_id(cursor.getLong(index_order_id));
            item.setSeed_id(cursor.getLong(index_seed_id));
            item.setNumber(cursor.getInt(index_number));
            item.setNote(cursor.getString(index_note));
            item.setStatus(cursor.getString(index_status));
            item_list.add(item);
        }
        cursor.close();
        return item_list;
    }

    /**
     * Returns one page of records whose type is any value in sta. The page is selected by
     * descending record id, and then the rows are reversed into ascending id order. The offest and
     * num arguments go into SQLite's "LIMIT offset,count" form.
     */
    public ArrayList<Record> get_limit_record_with_type(ArrayList<String> sta, int offest,int num) throws SQLException{
        String[] temp = new String[] {KEY_RECORDID, KEY_RECORD_AMOUNT, KEY_RECORD_SENDER_ACCOUNT,
                KEY_RECORD_SEEDID, KEY_RECORD_DATE, KEY_RECORD_RECEIVER_ACCOUNT, KEY_RECORD_TYPE,KEY_RECORD_STATUS};

        String str = "";
        ArrayList<String> args = new ArrayList<String>();
        // Builds one "type=?" clause per entry, joined with " or ", with a bound argument for
        // each. For example, ["A","B"] gives "_record_type=? or _record_type=?" with args
        // ["A","B"]. An empty sta leaves str empty, so the query has no filter and pages over all
        // records.
        for(int i = 0; i < sta.size(); i++){
            str += (KEY_RECORD_TYPE+"=?");
            args.add(String.valueOf(sta.get(i)));
            if(i!=sta.size()-1){
                str += (" or ");
            }
        }
        // Example: ids 1 to 10 all match, with offest 0 and num 3. The query yields ids 10, 9 and
        // 8, and the backward loop returns 8, 9, 10. With offest 3 the next page is 5, 6, 7.
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, str,
                args.toArray(new String[0]), null, null, KEY_RECORDID+" DESC", offest+","+num);
        ArrayList<Record> records = new ArrayList<Record>();
        int index_id = cursor.getColumnIndex(KEY_RECORDID);
        int index_seedid = cursor.getColumnIndex(KEY_RECORD_SEEDID);
        int index_date = cursor.getColumnIndex(KEY_RECORD_DATE);
        int index_type = cursor.getColumnIndex(KEY_RECORD_TYPE);
        int index_amount = cursor.getColumnIndex(KEY_RECORD_AMOUNT);
        int index_sender_account = cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
        int index_receiver_account = cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
        int index_status = cursor.getColumnIndex(KEY_RECORD_STATUS);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long seed_id = cursor.getLong(index_seedid);
            Long date = cursor.getLong(index_date);
            String type = cursor.getString(index_type);
            Double amount = cursor.getDouble(index_amount);
            String sender_account = cursor.getString(index_sender_account);
            String receiver_account = cursor.getString(index_receiver_account);
            String status = cursor.getString(index_status);
            Record r = new Record(id, type, sender_account, receiver_account, amount, seed_id,
                    new Date(date),status);
            records.add(r);
        }
        cursor.close();
        return records;
    }

    public ArrayList<Record> get_limit_record_with_status(ArrayList<String> sta, int offest,int num) throws SQLException{
        String[] temp = new String[] {KEY_RECORDID, KEY_RECORD_AMOUNT, KEY_RECORD_SENDER_ACCOUNT,
                KEY_RECORD_SEEDID, KEY_RECORD_DATE, KEY_RECORD_RECEIVER_ACCOUNT, KEY_RECORD_TYPE,KEY_RECORD_STATUS};

        // matches any of the given statuses, plus every seed bonus record
        String str = "";
        // Unlike the type variant, " or " follows every status, including the last, so the fixed
        // type test can end the clause. For example, ["Pending","Replied"] gives "_record_status=?
        // or _record_status=? or _record_type='Seed_bonus'". An empty list leaves only the type
        // test.
        ArrayList<String> args = new ArrayList<String>();
        for(int i = 0; i < sta.size(); i++){
            str += (KEY_RECORD_STATUS+"=?");
            args.add(String.valueOf(sta.get(i)));
            str += (" or ");
        }
        str += KEY_RECORD_TYPE+"='Seed_bonus'";
        // Same paging and ordering as get_limit_record_with_type: highest ids are selected first,
        // then returned in ascending id order within the page.
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, str,
                args.toArray(new String[0]), null, null, KEY_RECORDID+" DESC", offest+","+num);

        ArrayList<Record> records = new ArrayList<Record>();
        int index_id = cursor.getColumnIndex(KEY_RECORDID);
        int index_seedid = cursor.getColumnIndex(KEY_RECORD_SEEDID);
        int index_date = cursor.getColumnIndex(KEY_RECORD_DATE);
        int index_type = cursor.getColumnIndex(KEY_RECORD_TYPE);
        int index_amount = cursor.getColumnIndex(KEY_RECORD_AMOUNT);
        int index_sender_account = cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
        int index_receiver_account = cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
        int index_status = cursor.getColumnIndex(KEY_RECORD_STATUS);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long seed_id = cursor.getLong(index_seedid);
            Long date = cursor.getLong(index_date);
            String type = cursor.getString(index_type);
            Double amount = cursor.getDouble(index_amount);
            String sender_account = cursor.getString(index_sender_account);
            String receiver_account = cursor.getString(index_receiver_account);
            String status = cursor.getString(index_status);
            Record r = new Record(id, type, sender_account, receiver_account, amount, seed_id,
                    new Date(date),status);
            records.add(r);
        }
        cursor.close();
        return records;
    }
    @Override
    public ArrayList<Bonus> get_bonus_list() throws SQLException{
        String[] temp = new String[] {KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, null, null, null, null, null);
        ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
        int index_id = cursor.getColumnIndex(KEY_BONUSID);
        int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
        int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
        int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
        int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long sender_id = cursor.getLong(index_senderid);
            Long receiver_id = cursor.getLong(index_receiverid);
            Long seed_id = cursor.getLong(index_seedid);
            Double amount = cursor.getDouble(index_amount);
            Long date = cursor.getLong(index_date);
            Bonus b = new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date));
            bonus_list.add(b);
        }
        cursor.close();
        return bonus_list;
    }

    @Override
    public ArrayList<Favorite> get_favorite_list() throws SQLException{
        String[] temp = new String[] {KEY_FAVORITEID, KEY_FAVORITE_SEEDID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_FAVORITE, temp, null, null, null, null, null);
        ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
        int index_id = cursor.getColumnIndex(KEY_FAVORITEID);
        int index_seedid = cursor.getColumnIndex(KEY_FAVORITE_SEEDID);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long seed_id = cursor.getLong(index_seedid);
            Favorite f = new Favorite(id, seed_id);
            favorite_list.add(f);
        }
        cursor.close();
        return favorite_list;
    }
    /**
     * Returns only the seed ids of all favorites, in reverse cursor order. A seed favorited twice
     * appears twice.
     */
    public ArrayList<Long> get_favorite_seed_id() throws SQLException{
        String[] temp = new String[] {KEY_FAVORITE_SEEDID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_FAVORITE, temp, null, null, null, null, null);
        ArrayList<Long> favorite_seed = new ArrayList<Long>();
        int index_seedid = cursor.getColumnIndex(KEY_FAVORITE_SEEDID);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long seed_id = cursor.getLong(index_seedid);
            favorite_seed.add(seed_id);
        }
        cursor.close();
        return favorite_seed;
    }
    /**
     * Returns one page of favorited seeds. Favorites are taken by descending favorite id and then
     * reversed, so the page is in ascending favorite id order. A favorite whose seed is not stored
     * is skipped, so a page can hold fewer than num seeds.
     */
    public ArrayList<Seed> get_limit_favorite_seed_list(int offest,int num) throws SQLException{
        String[] temp = new String[] {KEY_FAVORITEID, KEY_FAVORITE_SEEDID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_FAVORITE, temp, null, null, null, null, KEY_FAVORITEID+" DESC", offest+","+num);
        ArrayList<Seed> favorite_seed_list = new ArrayList<Seed>();
        int index_seedid = cursor.getColumnIndex(KEY_FAVORITE_SEEDID);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long seed_id = cursor.getLong(index_seedid);
            // get_seed_with_id runs twice per favorite, once to test and once to add, so each kept
            // entry costs two seed queries.
            if(get_seed_with_id(seed_id)!=null) {
                favorite_seed_list.add(get_seed_with_id(seed_id));
            }
        }
        cursor.close();
        return favorite_seed_list;
    }
    @Override
    public ArrayList<Seed> get_favorite_seed_list() throws SQLException {
        String[] temp = new String[] {KEY_FAVORITEID, KEY_FAVORITE_SEEDID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_FAVORITE, temp, null, null, null, null, null);
        ArrayList<Seed> favorite_seed_list = new ArrayList<Seed>();
        int index_seedid = cursor.getColumnIndex(KEY_FAVORITE_SEEDID);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long seed_id = cursor.getLong(index_seedid);
            if(get_seed_with_id(seed_id)!=null) {
                favorite_seed_list.add(get_seed_with_id(seed_id));
            }
        }
        cursor.close();
        return favorite_seed_list;
    }
    /**
     * Returns the seeds tagged with the given tag. get_seed_with_id returns null for a seed that
     * is not stored, and that null is added as it is, so callers can receive null entries.
     */
    public ArrayList<Seed> get_discovery_seed_list(String tag) throws SQLException{
        String[] temp = new String[] {KEY_DISCOVERY_ID, KEY_DISCOVERY_SEEDID, KEY_DISCOVERY_TAG};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_DISCOVERY, temp, KEY_DISCOVERY_TAG+"=?",
                new String[] {String.valueOf(tag)}, null, null, null);
        ArrayList<Seed> discovery_seed_list = new ArrayList<Seed>();
        int index_seedid = cursor.getColumnIndex(KEY_DISCOVERY_SEEDID);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long seed_id = cursor.getLong(index_seedid);
            discovery_seed_list.add(get_seed_with_id(seed_id));
        }
        cursor.close();
        return discovery_seed_list;
    }
    /**
     * Pages over the tag's discovery rows with no ORDER BY, so page boundaries follow SQLite's
     * scan order. Each page is then reversed. As in the unpaged version, missing seeds appear as
     * null.
     */
    public ArrayList<Seed> get_limit_discovery_seed_list(String tag,int offest,int num) throws SQLException{
        String[] temp = new String[] {KEY_DISCOVERY_ID, KEY_DISCOVERY_SEEDID, KEY_DISCOVERY_TAG};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_DISCOVERY, temp, KEY_DISCOVERY_TAG+"=?",
                new String[] {String.valueOf(tag)}, null, null, null,offest+","+num);
        ArrayList<Seed> discovery_seed_list = new ArrayList<Seed>();
        int index_seedid = cursor.getColumnIndex(KEY_DISCOVERY_SEEDID);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long seed_id = cursor.getLong(index_seedid);
            discovery_seed_list.add(get_seed_with_id(seed_id));
        }
        cursor.close();
        return discovery_seed_list;
    }
    /**
     * Returns a page of bonuses the user either received or sent, chosen by descending bonus id
     * and returned in ascending id order within the page.
     */
    public ArrayList<Bonus> get_limit_bonus(Long user_id,int offest,int num) throws SQLException{
        String[] temp = new String[] {KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, KEY_RECEIVERID+"='"+user_id+"' or "+
                KEY_SENDERID+"='"+user_id+"'", null, null, null, KEY_BONUSID+" DESC", offest+","+num);
        ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
        int index_id = cursor.getColumnIndex(KEY_BONUSID);
        int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
        int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
        int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
        int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long sender_id = cursor.getLong(index_senderid);
            Long receiver_id = cursor.getLong(index_receiverid);
            Long seed_id = cursor.getLong(index_seedid);
            Double amount = cursor.getDouble(index_amount);
            Long date = cursor.getLong(index_date);
            Bonus b = new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date));
            bonus_list.add(b);
        }
        cursor.close();
        return bonus_list;
    }
    /**
     * Like get_limit_bonus, but only bonuses where the user is the receiver.
     */
    public ArrayList<Bonus> get_limit_bonus_in(Long user_id,int offest,int num) throws SQLException{
        String[] temp = new String[] {KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, KEY_RECEIVERID+"='"+user_id+"'", null, null, null, KEY_BONUSID+" DESC", offest+","+num);
        ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
        int index_id = cursor.getColumnIndex(KEY_BONUSID);
        int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
        int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
        int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
        int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long sender_id = cursor.getLong(index_senderid);
            Long receiver_id = cursor.getLong(index_receiverid);
            Long seed_id = cursor.getLong(index_seedid);
            Double amount = cursor.getDouble(index_amount);
            Long date = cursor.getLong(index_date);
            Bonus b = new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date));
            bonus_list.add(b);
        }
        cursor.close();
        return bonus_list;
    }
    @Override
    public ArrayList<Bonus> get_bonus_in_list(Long user_id) throws SQLException{
        String[] temp = new String[] {KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, KEY_RECEIVERID+"='"+user_id+"'", null, null, null, null);
        ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
        int index_id = cursor.getColumnIndex(KEY_BONUSID);
        int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
        int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
        int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
        int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long sender_id = cursor.getLong(index_senderid);
            Long receiver_id = cursor.getLong(index_receiverid);
            Long seed_id = cursor.getLong(index_seedid);
            Double amount = cursor.getDouble(index_amount);
            Long date = cursor.getLong(index_date);
            Bonus b = new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date));
            bonus_list.add(b);
        }
        cursor.close();
        return bonus_list;
    }

    @Override
    public ArrayList<Bonus> get_all_bonus_list() throws SQLException{
        String[] temp = new String[] {KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, null, null, null, null, null);
        ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
        int index_id = cursor.getColumnIndex(KEY_BONUSID);
        int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
        int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
        int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
        int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long sender_id = cursor.getLong(index_senderid);
            Long receiver_id = cursor.getLong(index_receiverid);
            Long seed_id = cursor.getLong(index_seedid);
            Double amount = cursor.getDouble(index_amount);
            Long date = cursor.getLong(index_date);
            Bonus b = new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date));
            bonus_list.add(b);
        }
        cursor.close();
        return bonus_list;
    }
    @Override
    public ArrayList<Bonus> get_bonus_out_list(Long user_id) throws SQLException{
        String[] temp = new String[] {KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, KEY_SENDERID+"='"+user_id+"'", null, null, null, null);
        ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
        int index_id = cursor.getColumnIndex(KEY_BONUSID);
        int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
        int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
        int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
        int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            Long sender_id = cursor.getLong(index_senderid);
            Long receiver_id = cursor.getLong(index_receiverid);
            Long seed_id = cursor.getLong(index_seedid);
            Double amount = cursor.getDouble(index_amount);
            Long date = cursor.getLong(index_date);
            Bonus b = new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date));
            bonus_list.add(b);
        }
        cursor.close();
        return bonus_list;
    }

    @Override
    public Boolean favorite_exist(String seed_id) throws SQLException {
        String[] temp = new String[] {KEY_FAVORITEID, KEY_FAVORITE_SEEDID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_FAVORITE,temp,KEY_FAVORITE_SEEDID+"=?",
                new String[] {String.valueOf(seed_id)},null,null,null);
        Log.i("favorite_exist", "cursor count: " + cursor.getCount());
        return cursor.getCount() != 0;
    }

    @Override
    public String get_seedname_with_id(Long seed_id) throws SQLException {
        String[] temp = new String[] {KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC,
                KEY_SEEDONLINE,KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK,KEY_SEEDCONTACT, KEY_SEEDADDRESS,
                KEY_SEEDIMGSTR,KEY_SEEDSTATUS,KEY_SEEDSUPPORTED,KEY_SEEDSLOGAN};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED,temp,KEY_SEEDID+"='"+seed_id+"'",null,null,null,null);
        if(cursor.getCount() == 0){
            cursor.close();
            return "";
        } else {
            int index_seed_name = cursor.getColumnIndex(KEY_SEEDNAME);
            Log.e("Test DB", "index_seed_name: " + index_seed_name);
            if(cursor!=null){
                cursor.moveToFirst();
                String seed_name = cursor.getString(index_seed_name);
                cursor.close();
                return seed_name;
            } else {
                cursor.close();
                return "";
            }
        }
    }
    /**
     * Despite the name, the lookup is by the email/phone column, and it returns the nickname of
     * the first match. It returns "" when no user has that account.
     */
    public String get_nickname_with_id(String email_phone) throws SQLException{
        String[] temp = new String[] {KEY_USERD_ID, KET_USERD_NICKNAME, KEY_USERD_EMAILPHONE, KEY_USERD_PROFILEIMG};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, KEY_USERD_EMAILPHONE+"=?",
                new String[] {String.valueOf(email_phone)}, null, null, null);
        if(cursor.getCount() == 0){
            cursor.close();
            return "";
        } else {
            int index_user_nickname = cursor.getColumnIndex(KET_USERD_NICKNAME);
            if(cursor!=null){
                cursor.moveToFirst();
                String useed_nickname = cursor.getString(index_user_nickname);
                cursor.close();
                return useed_nickname;
            } else {
                cursor.close();
                return "";
            }
        }
    }
    /**
     * Returns the matching user's id as text. getString on an integer column gives its decimal
     * form, such as "42". It returns "" when no user has the account; save_userd_list relies on
     * that "" to decide between insert and update.
     */
    public String get_id_with_account(String email_phone) throws SQLException{
        String[] temp = new String[] {KEY_USERD_ID, KET_USERD_NICKNAME, KEY_USERD_EMAILPHONE, KEY_USERD_PROFILEIMG};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, KEY_USERD_EMAILPHONE+"=?",
                new String[] {String.valueOf(email_phone)}, null, null, null);
        if(cursor.getCount() == 0){
            cursor.close();
            return "";
        } else {
            int index_user_id = cursor.getColumnIndex(KEY_USERD_ID);
            if(cursor!=null){
                cursor.moveToFirst();
                String user_id = cursor.getString(index_user_id);
                cursor.close();
                return user_id;
            } else {
                cursor.close();
                return "";
            }
        }
    }
    /**
     * Looks up by user id and returns the whole Userd built from the first matching row, or null
     * when there is none.
     */
    public Userd get_nickname_with_id(Long id) throws SQLException{
        String[] temp = new String[] {KEY_USERD_ID, KET_USERD_NICKNAME, KEY_USERD_EMAILPHONE, KEY_USERD_PROFILEIMG};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, KEY_USERD_ID+"='"+id+"'",
                null, null, null, null);
        if(cursor.getCount() == 0){
            cursor.close();
            return null;
        } else {
            int index_id = cursor.getColumnIndex(KEY_USERD_ID);
            int index_user_nickname = cursor.getColumnIndex(KET_USERD_NICKNAME);
            int index_user_email_phone = cursor.getColumnIndex(KEY_USERD_EMAILPHONE);
            int index_user_profile_img = cursor.getColumnIndex(KEY_USERD_PROFILEIMG);
            if(cursor!=null){
                cursor.moveToFirst();
                String nickname = cursor.getString(index_user_nickname);
                Long user_id = cursor.getLong(index_id);
                String emailphone = cursor.getString(index_user_email_phone);
                String profile_img = cursor.getString(index_user_profile_img);
                Userd userd = new Userd(user_id,nickname,emailphone,profile_img);
                cursor.close();
                return userd;
            } else {
                cursor.close();
                return null;
            }
        }
    }

    /**
     * Returns the profile image string of the first user whose email/phone matches, or "" when
     * none does.
     */
    public String get_profile_img_with_id(String email_phone) throws SQLException{
        String[] temp = new String[] { KEY_USERD_ID,KET_USERD_NICKNAME, KEY_USERD_EMAILPHONE,KEY_USERD_PROFILEIMG};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, KEY_USERD_EMAILPHONE + "=?",
                new String[] {String.valueOf(email_phone)}, null, null, null);
        if(cursor.getCount() == 0){
            cursor.close();
            return "";
        } else {
            int index_user_profile_img = cursor.getColumnIndex(KEY_USERD_PROFILEIMG);
            if(cursor!=null){
                cursor.moveToFirst();
                String profile_img = cursor.getString(index_user_profile_img);
                cursor.close();
                return profile_img;
            } else {
                cursor.close();
                return "";
            }
        }
    }
    @Override
    public String get_seedstatus_with_id(Long seed_id) throws SQLException {
        String[] temp = new String[] {KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE,
                KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK,KEY_SEEDCONTACT, KEY_SEEDADDRESS,
                KEY_SEEDIMGSTR,KEY_SEEDSTATUS,KEY_SEEDSUPPORTED,KEY_SEEDSLOGAN};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED,temp,KEY_SEEDID+"='"+seed_id+"'",null,null,null,null);
        if(cursor.getCount() == 0){
            cursor.close();
            return "";
        } else {
            int index_seed_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
            Log.e("Test DB", "index_seed_status: " + index_seed_status);
            if(cursor!=null){
                cursor.moveToFirst();
                String seed_status = cursor.getString(index_seed_status);
                cursor.close();
                return seed_status;
            } else {
                cursor.close();
                return "";
            }
        }
    }

    /**
     * Returns one page of supported seeds in scan order, walking forward. The text '1' is compared
     * with an INT column, which has INTEGER affinity, so it is converted to 1 and matches the flag
     * written by create_seed_supported.
     */
    public ArrayList<Seed> get_seed_supported(int offest,int num) throws SQLException{
        String[] temp = new String[] {KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE,
                KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK,KEY_SEEDCONTACT, KEY_SEEDADDRESS,
                KEY_SEEDIMGSTR,KEY_SEEDSTATUS,KEY_SEEDSUPPORTED,KEY_SEEDSLOGAN};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED,temp,KEY_SEEDSUPPORTED+"='1'",null,null,null,null,
                offest+","+num);
        ArrayList<Seed> seeds = new ArrayList<Seed>();
        int index_id = cursor.getColumnIndex(KEY_SEEDID);
        int index_name = cursor.getColumnIndex(KEY_SEEDNAME);
        int index_type = cursor.getColumnIndex(KEY_SEEDTYPE);
        int index_desc = cursor.getColumnIndex(KEY_SEEDDESC);
        int index_online = cursor.getColumnIndex(KEY_SEEDONLINE);
        int index_link = cursor.getColumnIndex(KEY_SEEDLINK);
        int index_contact = cursor.getColumnIndex(KEY_SEEDCONTACT);
        int index_address = cursor.getColumnIndex(KEY_SEEDADDRESS);
        int index_price = cursor.getColumnIndex(KEY_SEEDPRICE);
        int index_pay_bonus = cursor.getColumnIndex(KEY_SEEDPAYBONUS);
        int index_img_str = cursor.getColumnIndex(KEY_SEEDIMGSTR);
        int index_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
        int index_supported = cursor.getColumnIndex(KEY_SEEDSUPPORTED);
        int index_slogan = cursor.getColumnIndex(KEY_SEEDSLOGAN);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Long id = cursor.getLong(index_id);
            String name = cursor.getString(index_name);
            String type = cursor.getString(index_type);
            String desc = cursor.getString(index_desc);
            String online = cursor.getString(index_online);
            String link = cursor.getString(index_link);
            String contact = cursor.getString(index_contact);
            String address = cursor.getString(index_address);
            double price = cursor.getDouble(index_price);
            String pay_bonus = cursor.getString(index_pay_bonus);
            String img_str = cursor.getString(index_img_str);
            String status = cursor.getString(index_status);
            int supported = cursor.getInt(index_supported);
            String slogan = cursor.getString(index_slogan);
            Seed s = new Seed(id, name, type, desc, online, link, contact, address, price,
                    pay_bonus,img_str, status, supported,slogan);
            seeds.add(s);
        }
        cursor.close();
        return seeds;
    }
    @Override
    public ArrayList<Seed> get_seeds() throws SQLException {
        String[] temp = new String[] {KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE,
                KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK,KEY_SEEDCONTACT, KEY_SEEDADDRESS,
                KEY_SEEDIMGSTR,KEY_SEEDSTATUS,KEY_SEEDSUPPORTED,KEY_SEEDSLOGAN};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED,temp,null,null,null,null,null);
        ArrayList<Seed> seeds = new ArrayList<Seed>();
        int index_id = cursor.getColumnIndex(KEY_SEEDID);
        int index_name = cursor.getColumnIndex(KEY_SEEDNAME);
        int index_type = cursor.getColumnIndex(KEY_SEEDTYPE);
        int index_desc = cursor.getColumnIndex(KEY_SEEDDESC);
        int index_online = cursor.getColumnIndex(KEY_SEEDONLINE);
        int index_link = cursor.getColumnIndex(KEY_SEEDLINK);
        int index_contact = cursor.getColumnIndex(KEY_SEEDCONTACT);
        int index_address = cursor.getColumnIndex(KEY_SEEDADDRESS);
        int index_price = cursor.getColumnIndex(KEY_SEEDPRICE);
        int index_pay_bonus = cursor.getColumnIndex(KEY_SEEDPAYBONUS);
        int index_img_str = cursor.getColumnIndex(KEY_SEEDIMGSTR);
        int index_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
        int index_supported = cursor.getColumnIndex(KEY_SEEDSUPPORTED);
        int index_slogan = cursor.getColumnIndex(KEY_SEEDSLOGAN);
        // supported seeds are listed first, then the unsupported ones
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()){
            Long id = cursor.getLong(index_id);
            String name = cursor.getString(index_name);
            String type = cursor.getString(index_type);
            String desc = cursor.getString(index_desc);
            String online = cursor.getString(index_online);
            String link = cursor.getString(index_link);
            String contact = cursor.getString(index_contact);
            String address = cursor.getString(index_address);
            double price = cursor.getDouble(index_price);
            String pay_bonus = cursor.getString(index_pay_bonus);
            String img_str = cursor.getString(index_img_str);
            String status = cursor.getString(index_status);
            int supported = cursor.getInt(index_supported);
            String slogan = cursor.getString(index_slogan);
            if(supported == 1) {
                Seed s = new Seed(id, name, type, desc, online, link, contact, address, price,
                        pay_bonus, img_str, status, supported, slogan);
                seeds.add(s);
            }
        }
        // moveToFirst rewinds the same cursor, so the second pass re-reads every row, rather than
        // running a second query.
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()){
            Long id = cursor.getLong(index_id);
            String name = cursor.getString(index_name);
            String type = cursor.getString(index_type);
            String desc = cursor.getString(index_desc);
            String online = cursor.getString(index_online);
            String link = cursor.getString(index_link);
            String contact = cursor.getString(index_contact);
            String address = cursor.getString(index_address);
            double price = cursor.getDouble(index_price);
            String pay_bonus = cursor.getString(index_pay_bonus);
            String img_str = cursor.getString(index_img_str);
            String status = cursor.getString(index_status);
            int supported = cursor.getInt(index_supported);
            String slogan = cursor.getString(index_slogan);
            if(supported == 0) {
                Seed s = new Seed(id, name, type, desc, online, link, contact, address, price,
                        pay_bonus, img_str, status, supported, slogan);
                seeds.add(s);
            }
        }
        cursor.close();
        return seeds;
    }
    /**
     * Selects seeds whose online column holds exactly the text 'false'. It then applies the same
     * two-pass grouping as get_seeds, supported ones first.
     */
    public ArrayList<Seed> get_not_online_seeds() throws SQLException {
        String[] temp = new String[] {KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE,
                KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK,KEY_SEEDCONTACT, KEY_SEEDADDRESS,
                KEY_SEEDIMGSTR,KEY_SEEDSTATUS,KEY_SEEDSUPPORTED,KEY_SEEDSLOGAN};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED,temp,KEY_SEEDONLINE+"='false'",null,null,null,null);
        ArrayList<Seed> seeds = new ArrayList<Seed>();
        int index_id = cursor.getColumnIndex(KEY_SEEDID);
        int index_name = cursor.getColumnIndex(KEY_SEEDNAME);
        int index_type = cursor.getColumnIndex(KEY_SEEDTYPE);
        int index_desc = cursor.getColumnIndex(KEY_SEEDDESC);
        int index_online = cursor.getColumnIndex(KEY_SEEDONLINE);
        int index_link = cursor.getColumnIndex(KEY_SEEDLINK);
        int index_contact = cursor.getColumnIndex(KEY_SEEDCONTACT);
        int index_address = cursor.getColumnIndex(KEY_SEEDADDRESS);
        int index_price = cursor.getColumnIndex(KEY_SEEDPRICE);
        int index_pay_bonus = cursor.getColumnIndex(KEY_SEEDPAYBONUS);
        int index_img_str = cursor.getColumnIndex(KEY_SEEDIMGSTR);
        int index_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
        int index_supported = cursor.getColumnIndex(KEY_SEEDSUPPORTED);
        int index_slogan = cursor.getColumnIndex(KEY_SEEDSLOGAN);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()){
            Long id = cursor.getLong(index_id);
            String name = cursor.getString(index_name);
            String type = cursor.getString(index_type);
            String desc = cursor.getString(index_desc);
            String online = cursor.getString(index_online);
            String link = cursor.getString(index_link);
            String contact = cursor.getString(index_contact);
            String address = cursor.getString(index_address);
            double price = cursor.getDouble(index_price);
            String pay_bonus = cursor.getString(index_pay_bonus);
            String img_str = cursor.getString(index_img_str);
            String status = cursor.getString(index_status);
            int supported = cursor.getInt(index_supported);
            String slogan = cursor.getString(index_slogan);
            if(supported == 1) {
                Seed s = new Seed(id, name, type, desc, online, link, contact, address, price,
                        pay_bonus, img_str, status, supported, slogan);
                seeds.add(s);
            }
        }
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()){
            Long id = cursor.getLong(index_id);
            String name = cursor.getString(index_name);
            String type = cursor.getString(index_type);
            String desc = cursor.getString(index_desc);
            String online = cursor.getString(index_online);
            String link = cursor.getString(index_link);
            String contact = cursor.getString(index_contact);
            String address = cursor.getString(index_address);
            double price = cursor.getDouble(index_price);
            String pay_bonus = cursor.getString(index_pay_bonus);
            String img_str = cursor.getString(index_img_str);
            String status = cursor.getString(index_status);
            int supported = cursor.getInt(index_supported);
            String slogan = cursor.getString(index_slogan);
            if(supported == 0) {
                Seed s = new Seed(id, name, type, desc, online, link, contact, address, price,
                        pay_bonus, img_str, status, supported, slogan);
                seeds.add(s);
            }
        }
        cursor.close();
        return seeds;
    }

    @Override
    public ArrayList<Bonus_Stage> get_stage_list() throws SQLException {
        String[] temp = new String[] {KEY_STAGEID, KEY_BONUS_RECURSIVE, KEY_SEEDAMOUNT, KEY_SEEDPERCENTAGE,
                KEY_AMOUNT_RATE,KEY_SEED_DATE, KEY_STAGE_SEEDID,KEY_BONUS_EXPIRED};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS_STAGE, temp, null, null, null, null, null);
        ArrayList<Bonus_Stage> stages = new ArrayList<Bonus_Stage>();
        int index_id = cursor.getColumnIndex(KEY_STAGEID);
        int index_recursive = cursor.getColumnIndex(KEY_BONUS_RECURSIVE);
        int index_amount = cursor.getColumnIndex(KEY_SEEDAMOUNT);
        int index_percentage = cursor.getColumnIndex(KEY_SEEDPERCENTAGE);
        int index_amount_rate = cursor.getColumnIndex(KEY_AMOUNT_RATE);
        int index_date = cursor.getColumnIndex(KEY_SEED_DATE);
        int index_seed_id = cursor.getColumnIndex(KEY_STAGE_SEEDID);
        int index_expired = cursor.getColumnIndex(KEY_BONUS_EXPIRED);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Long id = cursor.getLong(index_id);
            String recursive = cursor.getString(index_recursive);
            double amount = cursor.getDouble(index_amount);
            int percentage = cursor.getInt(index_percentage);
            int amount_rate = cursor.getInt(index_amount_rate);
            Long date = cursor.getLong(index_date);
            Long seed_id = cursor.getLong(index_seed_id);
            String expired = cursor.getString(index_expired);
            Bonus_Stage stage = new Bonus_Stage(id, recursive, amount, percentage, amount_rate,
                    new Date(date),seed_id,expired);
            stages.add(stage);
        }
        cursor.close();
        return stages;
    }

    /**
     * Returns every invitation. If a stored date does not parse with the shared pattern, the
     * ParseException is printed and the invitation is kept with a null date, not dropped.
     */
    public ArrayList<Invitations> get_invitation_list() throws SQLException {
        String[] temp = new String[] {KEY_INVITATIONSID, KEY_INVITATIONS_REPLIED, KEY_INVITATIONS_SEEDID,
                KEY_INVITATIONS_RECEIVER_ACCOUNT, KEY_INVITATIONS_SENDERID, KEY_INVITATIONS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONS, temp, null, null, null, null, null);
        ArrayList<Invitations> invitations = new ArrayList<Invitations>();
        int index_id = cursor.getColumnIndex(KEY_INVITATIONSID);
        int index_replied = cursor.getColumnIndex(KEY_INVITATIONS_REPLIED);
        int index_seedid = cursor.getColumnIndex(KEY_INVITATIONS_SEEDID);
        int index_receiver_account = cursor.getColumnIndex(KEY_INVITATIONS_RECEIVER_ACCOUNT);
        int index_sender_id = cursor.getColumnIndex(KEY_INVITATIONS_SENDERID);
        int index_date = cursor.getColumnIndex(KEY_INVITATIONS_DATE);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Long id = cursor.getLong(index_id);
            String replied = cursor.getString(index_replied);
            Long seed_id = cursor.getLong(index_seedid);
            String receiver_account = cursor.getString(index_receiver_account);
            Long sender_id = cursor.getLong(index_sender_id);
            Date date=null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor.getString(index_date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Invitations i = new Invitations(id, replied, seed_id, receiver_account,sender_id,date);
            invitations.add(i);
        }
        cursor.close();
        return invitations;
    }

    /**
     * Returns every cached user, in forward cursor order.
     */
    public ArrayList<Userd> get_userd_list() throws SQLException {
        String[] temp = new String[] {KEY_USERD_ID, KET_USERD_NICKNAME , KEY_USERD_EMAILPHONE , KEY_USERD_PROFILEIMG};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, null, null, null, null, null);
        ArrayList<Userd> userd = new ArrayList<Userd>();
        int index_id = cursor.getColumnIndex(KEY_USERD_ID);
        int index_nickname = cursor.getColumnIndex(KET_USERD_NICKNAME);
        int index_emailphone = cursor.getColumnIndex(KEY_USERD_EMAILPHONE);
        int index_profile_img = cursor.getColumnIndex(KEY_USERD_PROFILEIMG);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Long id = cursor.getLong(index_id);
            String nickname = cursor.getString(index_nickname);
            String emailphone = cursor.getString(index_emailphone);
            String profile_img = cursor.getString(index_profile_img);
            Userd u = new Userd(id,nickname,emailphone,profile_img);
            userd.add(u);
        }
        return userd;
    }
    /**
     * Returns every promoter, one per account, since the account is the primary key.
     */
    public ArrayList<Promoter> get_promoter_list() throws SQLException{
        String[] temp = new String[] {KEY_PROMOTER_ACCOUNT, KEY_PROMOTER_AMOUNT };
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_PROMOTER, temp, null, null, null, null, null);
        ArrayList<Promoter> promoters = new ArrayList<Promoter>();
        int index_account = cursor.getColumnIndex(KEY_PROMOTER_ACCOUNT);
        int index_amount = cursor.getColumnIndex(KEY_PROMOTER_AMOUNT);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            String account = cursor.getString(index_account);
            Double amount = cursor.getDouble(index_amount);
            Promoter p = new Promoter(account,amount);
            promoters.add(p);
        }
        return promoters;
    }
    /**
     * Selects registers whose replied column is exactly the text 'false'. Any other spelling
     * matches neither this list nor the used one. Results come in reverse cursor order.
     */
    public ArrayList<InvitationRegister> get_unused_invitation_register_list() throws SQLException {
        String[] temp = new String[] {KEY_INVITATIONREGISTER_ID, KEY_INVITATIONREGISTER_CODE, KEY_INVITATIONREGISTER_SENDERID,
                KEY_INVITATIONREGISTER_RECEIVERACCOUNT, KEY_INVITATIONREGISTER_REPLIED, KEY_INVITATIONREGISTER_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONREGISTER, temp, KEY_INVITATIONREGISTER_REPLIED+"='false'", null, null, null, null);
        ArrayList<InvitationRegister> invitationRegisters = new ArrayList<InvitationRegister>();
        int index_id = cursor.getColumnIndex(KEY_INVITATIONREGISTER_ID);
        int index_code = cursor.getColumnIndex(KEY_INVITATIONREGISTER_CODE);
        int index_senderid = cursor.getColumnIndex(KEY_INVITATIONREGISTER_SENDERID);
        int index_receiver_account = cursor.getColumnIndex(KEY_INVITATIONREGISTER_RECEIVERACCOUNT);
        int index_replied = cursor.getColumnIndex(KEY_INVITATIONREGISTER_REPLIED);
        int index_date = cursor.getColumnIndex(KEY_INVITATIONREGISTER_DATE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            String code = cursor.getString(index_code);
            Date date = new Date(cursor.getLong(index_date));
            Long sender_id = cursor.getLong(index_senderid);
            String receiver_account = cursor.getString(index_receiver_account);
            String replied = cursor.getString(index_replied);
            InvitationRegister invitationRegister = new InvitationRegister(id,code,sender_id, receiver_account, replied, date);
            invitationRegisters.add(invitationRegister);
        }
        cursor.close();
        return invitationRegisters;
    }
    /**
     * The 'true' counterpart of the unused list, with the same reverse walk.
     */
    public ArrayList<InvitationRegister> get_used_invitation_register_list() throws SQLException {
        String[] temp = new String[] {KEY_INVITATIONREGISTER_ID, KEY_INVITATIONREGISTER_CODE, KEY_INVITATIONREGISTER_SENDERID,
                KEY_INVITATIONREGISTER_RECEIVERACCOUNT, KEY_INVITATIONREGISTER_REPLIED, KEY_INVITATIONREGISTER_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONREGISTER, temp, KEY_INVITATIONREGISTER_REPLIED + "='true'", null, null, null, null);
        ArrayList<InvitationRegister> invitationRegisters = new ArrayList<InvitationRegister>();
        int index_id = cursor.getColumnIndex(KEY_INVITATIONREGISTER_ID);
        int index_code = cursor.getColumnIndex(KEY_INVITATIONREGISTER_CODE);
        int index_senderid = cursor.getColumnIndex(KEY_INVITATIONREGISTER_SENDERID);
        int index_receiver_account = cursor.getColumnIndex(KEY_INVITATIONREGISTER_RECEIVERACCOUNT);
        int index_replied = cursor.getColumnIndex(KEY_INVITATIONREGISTER_REPLIED);
        int index_date = cursor.getColumnIndex(KEY_INVITATIONREGISTER_DATE);
        for(cursor.moveToLast();!cursor.isBeforeFirst();cursor.moveToPrevious()) {
            Long id = cursor.getLong(index_id);
            String code = cursor.getString(index_code);
            Date date = new Date(cursor.getLong(index_date));
            Long sender_id = cursor.getLong(index_senderid);
            String receiver_account = cursor.getString(index_receiver_account);
            String replied = cursor.getString(index_replied);
            InvitationRegister invitationRegister = new InvitationRegister(id,code,sender_id, receiver_account, replied, date);
            invitationRegisters.add(invitationRegister);
        }
        cursor.close();
        return invitationRegisters;
    }
    @Override
    public Bonus_Stage get_stage_with_seedid(Long seedId) throws SQLException {
        String[] temp = new String[] {KEY_STAGEID, KEY_BONUS_RECURSIVE, KEY_SEEDAMOUNT, KEY_SEEDPERCENTAGE,
                KEY_AMOUNT_RATE,KEY_SEED_DATE, KEY_STAGE_SEEDID,KEY_BONUS_EXPIRED};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS_STAGE, temp, KEY_STAGE_SEEDID+"='"+seedId+"'",
                null, null, null, null);
        Bonus_Stage stage = new Bonus_Stage();
        int index_id = cursor.getColumnIndex(KEY_STAGEID);
        int index_recursive = cursor.getColumnIndex(KEY_BONUS_RECURSIVE);
        int index_amount = cursor.getColumnIndex(KEY_SEEDAMOUNT);
        int index_percentage = cursor.getColumnIndex(KEY_SEEDPERCENTAGE);
        int index_amount_rate = cursor.getColumnIndex(KEY_AMOUNT_RATE);
        int index_date = cursor.getColumnIndex(KEY_SEED_DATE);
        int index_seed_id = cursor.getColumnIndex(KEY_STAGE_SEEDID);
        int index_expired = cursor.getColumnIndex(KEY_BONUS_EXPIRED);
        if(cursor!=null&&cursor.moveToFirst()) {
            stage.setId(cursor.getLong(index_id));
            stage.setRecursive(cursor.getString(index_recursive));
            stage.setAmount(cursor.getDouble(index_amount));
            stage.setPercentage(cursor.getInt(index_percentage));
            stage.setAmount_rate(cursor.getInt(index_amount_rate));
            stage.setExpire_date(new Date(cursor.getLong(index_date)));
            stage.setSeed_id(cursor.getLong(index_seed_id));
            stage.setExpired(cursor.getString(index_expired));
        }
        cursor.close();
        return stage;
    }
    /**
     * Also never returns null. When the id is not stored, the Record comes back with its id unset;
     * save_record_list and sync_records test getId()==null for exactly that case.
     */
    public Record get_record_with_id(Long record_id) throws SQLException{
        String[] temp = new String[] {KEY_RECORDID, KEY_RECORD_AMOUNT, KEY_RECORD_DATE,
                KEY_RECORD_RECEIVER_ACCOUNT, KEY_RECORD_SEEDID, KEY_RECORD_SENDER_ACCOUNT,
                KEY_RECORD_STATUS, KEY_RECORD_TYPE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, KEY_RECORDID + "='" + record_id + "'",
                null, null, null, null);
        Record record = new Record();
        int index_id = cursor.getColumnIndex(KEY_RECORDID);
        int index_amount = cursor.getColumnIndex(KEY_RECORD_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_RECORD_DATE);
        int index_receiver_account = cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
        int index_seedid = cursor.getColumnIndex(KEY_RECORD_SEEDID);
        int index_sender_account = cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
        int index_status = cursor.getColumnIndex(KEY_RECORD_STATUS);
        int index_type = cursor.getColumnIndex(KEY_RECORD_TYPE);
        if (cursor != null&&cursor.moveToFirst()) {
            record.setId(cursor.getLong(index_id));
            record.setAmount(cursor.getDouble(index_amount));
            record.setDate(new Date(cursor.getLong(index_date)));
            record.setReceiver_account(cursor.getString(index_receiver_account));
            record.setSeed_id(cursor.getLong(index_seedid));
            record.setSender_account(cursor.getString(index_sender_account));
            record.setStatus(cursor.getString(index_status));
            record.setType(cursor.getString(index_type));
        }
        cursor.close();
        return record;
    }
    /**
     * Returns the account with this id, or null when none exists. The date is rebuilt from epoch
     * milliseconds.
     */
    public WithdrawAccount get_widthdraw_account_with_id(Long account_id) throws SQLException{
        WithdrawAccount account = new WithdrawAccount();
        String[] temp = new String[]{KEY_WITHDRAWACCOUNT_ID, KEY_WITHDRAWACCOUNT_BANK, KEY_WITHDRAWACCOUNT_ACCOUNTNO,
                KEY_WITHDRAWACCOUNT_ACCOUNTNAME, KEY_WITHDRAWACCOUNT_USERID, KEY_WITHDRAWACCOUNT_STATUS, KEY_WITHDRAWACCOUNT_DATE,
                KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAWACCOUNT, temp,
                KEY_WITHDRAWACCOUNT_ID + "='" + account_id + "'", null, null, null, null);
        int index_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ID);
        int index_bank = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_BANK);
        int index_account_no = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ACCOUNTNO);
        int index_account_name = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ACCOUNTNAME);
        int index_user_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_USERID);
        int index_status = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_STATUS);
        int index_date = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_DATE);
        int index_default_account = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT);

        if(cursor!=null&&cursor.moveToFirst()){
            account.setId(cursor.getLong(index_id));
            account.setBank(cursor.getString(index_bank));
            account.setAccount_no(cursor.getString(index_account_no));
            account.setAccount_name(cursor.getString(index_account_name));
            account.setUser_id(cursor.getLong(index_user_id));
            account.setStatus(cursor.getString(index_status));
            account.setDate(new Date(cursor.getLong(index_date)));
            account.setDefault_account(cursor.getString(index_default_account));
            cursor.close();
        } else {
            cursor.close();
            account=null;
        }
        return account;
    }

    /**
     * The argument is matched against the withdraw account id column, not the util row's own id.
     * When no util row exists, it returns an empty WithdrawAccountUtils rather than null.
     */
    public WithdrawAccountUtils get_withdraw_account_util_with_id(Long id) throws SQLException{
        WithdrawAccountUtils account = new WithdrawAccountUtils();
        String[] temp = new String[]{KEY_WITHDRAWACCOUNTUTILS_ID, KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID, KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAWACCOUNTUTILS, temp,
                KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID + "='" + id + "'", null, null, null, null);
        int index_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNTUTILS_ID);
        int index_accountid = cursor.getColumnIndex(KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID);
        int index_num_attempt = cursor.getColumnIndex(KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT);
        if(cursor!=null&&cursor.moveToFirst()){
            account.setId(cursor.getLong(index_id));
            account.setWithdraw_account_id(cursor.getLong(index_accountid));
            account.setNum_attempt(cursor.getLong(index_num_attempt));
        }
        return account;
    }
    /**
     * Reads the stored attempt count through get_withdraw_account_util_with_id, then writes that
     * count plus one to every util row for the same account id. For example, a stored 2 becomes 3.
     */
    public void update_withdraw_account_util_num(Long account_id) throws SQLException{
        WithdrawAccountUtils withdrawAccountUtils = get_withdraw_account_util_with_id(account_id);
        ContentValues cv = new ContentValues();
        cv.put(KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT,withdrawAccountUtils.getNum_attempt()+1);
        ourDatabase.update(DATABASE_TABLE_WITHDRAWACCOUNTUTILS,cv, KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID+"='"+account_id+"'",null);
    }
    /**
     * Marks the account "Deleted" but keeps the row. deleteWithdrawAccount removes the row
     * instead.
     */
    public void update_withdraw_account_with_id(Long account_id) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_WITHDRAWACCOUNT_STATUS,"Deleted");
        ourDatabase.update(DATABASE_TABLE_WITHDRAWACCOUNT,cv,KEY_WITHDRAWACCOUNT_ID+"='"+account_id+"'",null);
    }
    /**
     * The user id is bound as a parameter and matched numerically through the column's affinity.
     * Only the profile image column changes.
     */
    public void update_profile_img_by_id(String user_id,String profile_img) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_USERD_PROFILEIMG,profile_img);
        ourDatabase.update(DATABASE_TABLE_USERD,cv,KEY_USERD_ID+"=?",new String[] {String.valueOf(user_id)});
    }
    /**
     * Changes only the nickname, matching by the Userd's id. save_userd_list calls this for users
     * already stored by email/phone.
     */
    public void update_user_nickname(Userd userd) throws SQLException{
        ContentValues cv = new ContentValues();
        cv.put(KET_USERD_NICKNAME,userd.getNickname());
        ourDatabase.update(DATABASE_TABLE_USERD,cv,KEY_USERD_ID+"='"+userd.getId()+"'",null);
    }
    /**
     * Rewrites name, mobile, city and address for the contact id. The owning user id is left
     * unchanged.
     */
    public void update_contact_by_id(Contact contact) throws SQLException{
        ContentValues cv = new ContentValues();
        cv.put(KEY_CONTACY_MOBILE,contact.getMobile());
        cv.put(KEY_CONTACY_CITY,contact.getCity());
        cv.put(KEY_CONTACY_ADDRESS,contact.getAddress());
        cv.put(KEY_CONTACY_NAME,contact.getName());
        ourDatabase.update(DATABASE_TABLE_CONTACT,cv,KEY_CONTACY_ID+"='"+contact.getId()+"'",null);
    }
    @Override
    public Seed get_seed_with_id(Long seedId) throws SQLException {
        String[] temp = new String[] {KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC,
                KEY_SEEDONLINE,KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK,KEY_SEEDCONTACT, KEY_SEEDADDRESS,
                KEY_SEEDIMGSTR,KEY_SEEDSTATUS,KEY_SEEDSUPPORTED,KEY_SEEDSLOGAN};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED, temp, KEY_SEEDID + "='" + seedId + "'", null, null, null, null);
        int index_name = cursor.getColumnIndex(KEY_SEEDNAME);
        int index_type = cursor.getColumnIndex(KEY_SEEDTYPE);
        int index_desc = cursor.getColumnIndex(KEY_SEEDDESC);
        int index_online = cursor.getColumnIndex(KEY_SEEDONLINE);
        int index_link = cursor.getColumnIndex(KEY_SEEDLINK);
        int index_contact = cursor.getColumnIndex(KEY_SEEDCONTACT);
        int index_address = cursor.getColumnIndex(KEY_SEEDADDRESS);
        int index_price = cursor.getColumnIndex(KEY_SEEDPRICE);
        int index_pay_bonus = cursor.getColumnIndex(KEY_SEEDPAYBONUS);
        int index_img_str = cursor.getColumnIndex(KEY_SEEDIMGSTR);
        int index_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
        int index_supported = cursor.getColumnIndex(KEY_SEEDSUPPORTED);
        int index_slogan = cursor.getColumnIndex(KEY_SEEDSLOGAN);
        Seed s = new Seed();
        if(cursor!=null&&cursor.moveToFirst()) {
            s.setId(seedId);
            s.setName(cursor.getString(index_name));
            s.setType(cursor.getString(index_type));
            s.setDescription(cursor.getString(index_desc));
            s.setOnline(cursor.getString(index_online));
            s.setLink_for_sale(cursor.getString(index_link));
            s.setContact(cursor.getString(index_contact));
            s.setAddress(cursor.getString(index_address));
            s.setPrice(cursor.getDouble(index_price));
            s.setPay_bonus(cursor.getString(index_pay_bonus));
            s.setImage_str(cursor.getString(index_img_str));
            s.setSeed_status(cursor.getString(index_status));
            s.setSupported(cursor.getInt(index_supported));
            s.setSlogan(cursor.getString(index_slogan));
            cursor.close();
        } else {
            cursor.close();
            s = null;
        }
        return s;
    }
    /**
     * Returns one page of invitations sent by senderId, newest first. The text dates sort by time,
     * and the loop walks forward. The sender id is filled from the argument, not the row. A date
     * that fails to parse leaves that invitation's date unset.
     */
    public ArrayList<Invitations> get_invitation_with_id(Long senderId,int offset,int num) throws SQLException {
        String[] temp = new String[] { KEY_INVITATIONSID, KEY_INVITATIONS_REPLIED, KEY_INVITATIONS_SEEDID,
                KEY_INVITATIONS_RECEIVER_ACCOUNT, KEY_INVITATIONS_SENDERID, KEY_INVITATIONS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONS, temp, KEY_INVITATIONS_SENDERID+"='" + senderId + "'", null,
                null, null, KEY_INVITATIONS_DATE+" DESC",offset+","+num);
        ArrayList<Invitations> invitations = new ArrayList<>();
        int index_id = cursor.getColumnIndex(KEY_INVITATIONSID);
        int index_replied = cursor.getColumnIndex(KEY_INVITATIONS_REPLIED);
        int index_seedid = cursor.getColumnIndex(KEY_INVITATIONS_SEEDID);
        int index_receiver_account = cursor.getColumnIndex(KEY_INVITATIONS_RECEIVER_ACCOUNT);
        int index_date = cursor.getColumnIndex(KEY_INVITATIONS_DATE);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Invitations i = new Invitations();
            i.setId(cursor.getLong(index_id));
            i.setReplied(cursor.getString(index_replied));
            i.setSeed_id(cursor.getLong(index_seedid));
            i.setReceiver_account(cursor.getString(index_receiver_account));
            i.setSender_id(senderId);
            try {
                i.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor.getString(index_date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            invitations.add(i);
        }
        return invitations;
    }
    /**
     * Returns every withdraw account, including ones marked "Deleted" by
     * update_withdraw_account_with_id, since there is no status filter.
     */
    public ArrayList<WithdrawAccount> get_widthdraw_account_list() throws SQLException{
        String[] temp = new String[]{KEY_WITHDRAWACCOUNT_ID, KEY_WITHDRAWACCOUNT_BANK, KEY_WITHDRAWACCOUNT_ACCOUNTNO,
                KEY_WITHDRAWACCOUNT_ACCOUNTNAME, KEY_WITHDRAWACCOUNT_USERID, KEY_WITHDRAWACCOUNT_STATUS, KEY_WITHDRAWACCOUNT_DATE,
                KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAWACCOUNT, temp, null, null, null, null,null);
        ArrayList<WithdrawAccount> withdraw_account_list = new ArrayList<>();
        int index_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ID);
        int index_bank = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_BANK);
        int index_account_no = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ACCOUNTNO);
        int index_account_name = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ACCOUNTNAME);
        int index_user_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_USERID);
        int index_status = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_STATUS);
        int index_date = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_DATE);
        int index_default_account = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            WithdrawAccount account = new WithdrawAccount();
            account.setId(cursor.getLong(index_id));
            account.setBank(cursor.getString(index_bank));
            account.setAccount_no(cursor.getString(index_account_no));
            account.setAccount_name(cursor.getString(index_account_name));
            account.setUser_id(cursor.getLong(index_user_id));
            account.setStatus(cursor.getString(index_status));
            account.setDate(new Date(cursor.getLong(index_date)));
            account.setDefault_account(cursor.getString(index_default_account));
            withdraw_account_list.add(account);
        }
        return withdraw_account_list;
    }

    /**
     * Returns every withdraw in forward cursor order, with the amount kept as the stored text.
     */
    public ArrayList<Withdraw> get_widthdraw_list() throws SQLException{
        String[] temp = new String[] { KEY_WITHDRAW_ID, KEY_WITHDRAW_ACCOUNT_ID, KEY_WITHDRAW_AMOUNT,
                KEY_WITHDRAW_DATE, KEY_WITHDRAW_STATUS};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAW, temp, null, null,
                null, null,null);
        ArrayList<Withdraw> withdraw_list = new ArrayList<>();
        int index_id = cursor.getColumnIndex(KEY_WITHDRAW_ID);
        int index_account_id = cursor.getColumnIndex(KEY_WITHDRAW_ACCOUNT_ID);
        int index_amount = cursor.getColumnIndex(KEY_WITHDRAW_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_WITHDRAW_DATE);
        int index_status = cursor.getColumnIndex(KEY_WITHDRAW_STATUS);

        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Withdraw withdraw = new Withdraw();
            withdraw.setId(cursor.getLong(index_id));
            withdraw.setAccount_id(cursor.getLong(index_account_id));
            withdraw.setAmount(cursor.getString(index_amount));
            withdraw.setDate(new Date(cursor.getLong(index_date)));
            withdraw.setWithdraw_status(cursor.getString(index_status));
            withdraw_list.add(withdraw);
        }
        return withdraw_list;
    }
    /**
     * Returns every deposit, with the amount read as text to match its TEXT column.
     */
    public ArrayList<Alipay_Deposit> get_alipay_list() throws SQLException{
        String[] temp = new String[] { KEY_ALIPAY_ID, KEY_ALIPAY_USERNAME, KEY_ALIPAY_AMOUNT,
                KEY_ALIPAY_DATE, KEY_ALIPAY_STATUS,KEY_ALIPAY_TYPE,KEY_ALIPAY_ACCOUNT};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_ALIPAYDEPOSIT, temp, null, null,
                null, null,null);
        ArrayList<Alipay_Deposit> alipay_Deposits = new ArrayList<Alipay_Deposit>();
        int index_id = cursor.getColumnIndex(KEY_ALIPAY_ID);
        int index_username = cursor.getColumnIndex(KEY_ALIPAY_USERNAME);
        int index_amount = cursor.getColumnIndex(KEY_ALIPAY_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_ALIPAY_DATE);
        int index_status = cursor.getColumnIndex(KEY_ALIPAY_STATUS);
        int index_type = cursor.getColumnIndex(KEY_ALIPAY_TYPE);
        int index_account = cursor.getColumnIndex(KEY_ALIPAY_ACCOUNT);

        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Alipay_Deposit alipay = new Alipay_Deposit();
            alipay.setId(cursor.getLong(index_id));
            alipay.setUsername(cursor.getString(index_username));
            alipay.setAmount(cursor.getString(index_amount));
            alipay.setDate(new Date(cursor.getLong(index_date)));
            alipay.setDeposit_status(cursor.getString(index_status));
            alipay.setType(cursor.getString(index_type));
            alipay.setAccount(cursor.getString(index_account));
            alipay_Deposits.add(alipay);
        }
        return alipay_Deposits;
    }

    /**
     * Returns every payment in forward cursor order. Both amount columns are read as double.
     */
    public ArrayList<Payment> get_payment_list() throws SQLException{
        String[] temp = new String[] { KEY_PAYMENT_ID, KEY_PAYMENT_SEEDID, KEY_PAYMENT_TYPE,
                KEY_PAYMENT_DATE, KEY_PAYMENT_TXNAMT,KEY_PAYMENT_AMOUNT};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_PAYMENT, temp, null, null, null, null, null);

        ArrayList<Payment> payment_list = new ArrayList<Payment>() ;
        int index_id = cursor.getColumnIndex(KEY_PAYMENT_ID);
        int index_seedid = cursor.getColumnIndex(KEY_PAYMENT_SEEDID);
        int index_type = cursor.getColumnIndex(KEY_PAYMENT_TYPE);
        int index_date = cursor.getColumnIndex(KEY_PAYMENT_DATE);
        int index_txn_amt = cursor.getColumnIndex(KEY_PAYMENT_TXNAMT);
        int index_amount = cursor.getColumnIndex(KEY_PAYMENT_AMOUNT);

        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Payment payment = new Payment();
            payment.setId(cursor.getLong(index_id));
            payment.setSeed_id(cursor.getLong(index_seedid));
            payment.setPaymentType(cursor.getString(index_type));
            payment.setDate(new Date(cursor.getLong(index_date)));
            payment.setTxnAmt(cursor.getDouble(index_txn_amt));
            payment.setAmount(cursor.getDouble(index_amount));
            payment_list.add(payment);
        }
        return payment_list;
    }
    /**
     * Returns one page of all payments, highest payment id first, since the loop walks forward
     * here. The query has no user filter.
     */
    public ArrayList<Payment> get_limit_payment(Long user_id,int offest,int num) throws SQLException{
        String[] temp = new String[] { KEY_PAYMENT_ID, KEY_PAYMENT_SEEDID, KEY_PAYMENT_TYPE,
                KEY_PAYMENT_DATE, KEY_PAYMENT_TXNAMT,KEY_PAYMENT_AMOUNT};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_PAYMENT, temp, null, null, null, null, KEY_PAYMENT_ID+" DESC",
                offest+","+num);

        ArrayList<Payment> payment_list = new ArrayList<Payment>() ;
        int index_id = cursor.getColumnIndex(KEY_PAYMENT_ID);
        int index_seedid = cursor.getColumnIndex(KEY_PAYMENT_SEEDID);
        int index_type = cursor.getColumnIndex(KEY_PAYMENT_TYPE);
        int index_date = cursor.getColumnIndex(KEY_PAYMENT_DATE);
        int index_txn_amt = cursor.getColumnIndex(KEY_PAYMENT_TXNAMT);
        int index_amount = cursor.getColumnIndex(KEY_PAYMENT_AMOUNT);

        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Payment payment = new Payment();
            payment.setId(cursor.getLong(index_id));
            payment.setSeed_id(cursor.getLong(index_seedid));
            payment.setPaymentType(cursor.getString(index_type));
            payment.setDate(new Date(cursor.getLong(index_date)));
            payment.setTxnAmt(cursor.getDouble(index_txn_amt));
            payment.setAmount(cursor.getDouble(index_amount));
            payment_list.add(payment);
        }
        return payment_list;
    }
    /**
     * Returns the payment with this id, or null when none exists.
     */
    public Payment get_payment_with_id(Long id) throws SQLException{
        String[] temp = new String[] { KEY_PAYMENT_ID, KEY_PAYMENT_SEEDID, KEY_PAYMENT_TYPE,
                KEY_PAYMENT_DATE, KEY_PAYMENT_TXNAMT,KEY_PAYMENT_AMOUNT};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_PAYMENT, temp, KEY_PAYMENT_ID+"='"+id+"'", null, null, null,
                null);
        int index_id = cursor.getColumnIndex(KEY_PAYMENT_ID);
        int index_seedid = cursor.getColumnIndex(KEY_PAYMENT_SEEDID);
        int index_type = cursor.getColumnIndex(KEY_PAYMENT_TYPE);
        int index_date = cursor.getColumnIndex(KEY_PAYMENT_DATE);
        int index_txn_amt = cursor.getColumnIndex(KEY_PAYMENT_TXNAMT);
        int index_amount = cursor.getColumnIndex(KEY_PAYMENT_AMOUNT);

        Payment payment = new Payment();
        if(cursor!=null&&cursor.moveToFirst()) {
            payment.setId(cursor.getLong(index_id));
            payment.setSeed_id(cursor.getLong(index_seedid));
            payment.setPaymentType(cursor.getString(index_type));
            payment.setDate(new Date(cursor.getLong(index_date)));
            payment.setTxnAmt(cursor.getDouble(index_txn_amt));
            payment.setAmount(cursor.getDouble(index_amount));
            cursor.close();
        } else {
            cursor.close();
            payment =null;
        }
        return payment;
    }

    /**
     * Returns the withdraw with this id, or null when none exists.
     */
    public Withdraw get_widthdraw_with_id(Long id) throws SQLException{
        String[] temp = new String[] { KEY_WITHDRAW_ID, KEY_WITHDRAW_ACCOUNT_ID, KEY_WITHDRAW_AMOUNT,
                KEY_WITHDRAW_DATE, KEY_WITHDRAW_STATUS};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAW, temp, KEY_WITHDRAW_ID+"='"+id+"'", null, null, null,
                null);
        int index_id = cursor.getColumnIndex(KEY_WITHDRAW_ID);
        int index_account_id = cursor.getColumnIndex(KEY_WITHDRAW_ACCOUNT_ID);
        int index_amount = cursor.getColumnIndex(KEY_WITHDRAW_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_WITHDRAW_DATE);
        int index_status = cursor.getColumnIndex(KEY_WITHDRAW_STATUS);

        Withdraw withdraw = new Withdraw();
        if(cursor!=null&&cursor.moveToFirst()) {
            withdraw.setAccount_id(cursor.getLong(index_account_id));
            withdraw.setId(cursor.getLong(index_id));
            withdraw.setAmount(cursor.getString(index_amount));
            withdraw.setDate(new Date(cursor.getLong(index_date)));
            withdraw.setWithdraw_status(cursor.getString(index_status));
            cursor.close();
        } else {
            cursor.close();
            withdraw=null;
        }
        return withdraw;
    }
    /**
     * Returns the deposit with this id, or null when none exists. Amount and type are kept as
     * text.
     */
    public Alipay_Deposit get_alipay_with_id(Long id) throws SQLException{
        String[] temp = new String[] { KEY_ALIPAY_ID, KEY_ALIPAY_TYPE, KEY_ALIPAY_ACCOUNT,
                KEY_ALIPAY_AMOUNT, KEY_ALIPAY_DATE,KEY_ALIPAY_STATUS,KEY_ALIPAY_USERNAME};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_ALIPAYDEPOSIT, temp, KEY_ALIPAY_ID+"='"+id+"'", null, null, null,
                null);
        int index_id = cursor.getColumnIndex(KEY_ALIPAY_ID);
        int index_username = cursor.getColumnIndex(KEY_ALIPAY_USERNAME);
        int index_account = cursor.getColumnIndex(KEY_ALIPAY_ACCOUNT);
        int index_amount = cursor.getColumnIndex(KEY_ALIPAY_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_ALIPAY_DATE);
        int index_status = cursor.getColumnIndex(KEY_ALIPAY_STATUS);
        int index_type = cursor.getColumnIndex(KEY_ALIPAY_TYPE);

        Alipay_Deposit alipay = new Alipay_Deposit();
        if(cursor!=null&&cursor.moveToFirst()) {
            alipay.setId(cursor.getLong(index_id));
            alipay.setAccount(cursor.getString(index_account));
            alipay.setAmount(cursor.getString(index_amount));
            alipay.setType(cursor.getString(index_type));
            alipay.setUsername(cursor.getString(index_username));
            alipay.setDate(new Date(cursor.getLong(index_date)));
            alipay.setDeposit_status(cursor.getString(index_status));
            cursor.close();
        } else {
            cursor.close();
            alipay=null;
        }
        return alipay;
    }
    /**
     * Returns true when any invitation exists for this receiver account and seed. Both values are
     * bound; the seed id is compared numerically through NUMERIC affinity.
     */
    public boolean isInvitation(String username,Long seed_id) throws SQLException{
        String[] temp = new String[] { KEY_INVITATIONSID, KEY_INVITATIONS_REPLIED, KEY_INVITATIONS_SEEDID,
                KEY_INVITATIONS_RECEIVER_ACCOUNT, KEY_INVITATIONS_SENDERID, KEY_INVITATIONS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONS, temp, KEY_INVITATIONS_RECEIVER_ACCOUNT+"=?"+" and "+
                KEY_INVITATIONS_SEEDID+"=?", new String[] {String.valueOf(username), String.valueOf(seed_id)}, null, null,
                null);
        return cursor != null && cursor.moveToFirst();
    }
    /**
     * Returns one page of invitations received by an account, newest first. The receiver account
     * is filled from the argument rather than the row.
     */
    public ArrayList<Invitations> get_invitation_with_account(String account,int offest,int num) throws SQLException {
        String[] temp = new String[] { KEY_INVITATIONSID, KEY_INVITATIONS_REPLIED, KEY_INVITATIONS_SEEDID,
                KEY_INVITATIONS_RECEIVER_ACCOUNT, KEY_INVITATIONS_SENDERID, KEY_INVITATIONS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONS, temp, KEY_INVITATIONS_RECEIVER_ACCOUNT+"=?",
                new String[] {String.valueOf(account)}, null, null, KEY_INVITATIONS_DATE+" DESC",offest+","+num);
        ArrayList<Invitations> invitations = new ArrayList<>();
        int index_id = cursor.getColumnIndex(KEY_INVITATIONSID);
        int index_replied = cursor.getColumnIndex(KEY_INVITATIONS_REPLIED);
        int index_seedid = cursor.getColumnIndex(KEY_INVITATIONS_SEEDID);
        int index_sender_id = cursor.getColumnIndex(KEY_INVITATIONS_SENDERID);
        int index_date = cursor.getColumnIndex(KEY_INVITATIONS_DATE);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Invitations i = new Invitations();
            i.setId(cursor.getLong(index_id));
            i.setReplied(cursor.getString(index_replied));
            i.setSeed_id(cursor.getLong(index_seedid));
            i.setReceiver_account(account);
            i.setSender_id(cursor.getLong(index_sender_id));
            try {
                i.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor.getString(index_date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            invitations.add(i);
        }
        return invitations;
    }
    /**
     * Same as the paged version but without a limit, so it returns every invitation the account
     * received.
     */
    public ArrayList<Invitations> get_invitation_with_account(String account) throws SQLException {
        String[] temp = new String[] { KEY_INVITATIONSID, KEY_INVITATIONS_REPLIED, KEY_INVITATIONS_SEEDID,
                KEY_INVITATIONS_RECEIVER_ACCOUNT, KEY_INVITATIONS_SENDERID, KEY_INVITATIONS_DATE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONS, temp, KEY_INVITATIONS_RECEIVER_ACCOUNT+"=?",
                new String[] {String.valueOf(account)}, null, null, KEY_INVITATIONS_DATE+" DESC");
        ArrayList<Invitations> invitations = new ArrayList<>();
        int index_id = cursor.getColumnIndex(KEY_INVITATIONSID);
        int index_replied = cursor.getColumnIndex(KEY_INVITATIONS_REPLIED);
        int index_seedid = cursor.getColumnIndex(KEY_INVITATIONS_SEEDID);
        int index_sender_id = cursor.getColumnIndex(KEY_INVITATIONS_SENDERID);
        int index_date = cursor.getColumnIndex(KEY_INVITATIONS_DATE);
        for(cursor.moveToFirst();cursor.isAfterLast()==false;cursor.moveToNext()) {
            Invitations i = new Invitations();
            i.setId(cursor.getLong(index_id));
            i.setReplied(cursor.getString(index_replied));
            i.setSeed_id(cursor.getLong(index_seedid));
            i.setReceiver_account(account);
            i.setSender_id(cursor.getLong(index_sender_id));
            try {
                i.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor.getString(index_date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            invitations.add(i);
        }
        return invitations;
    }
    /**
     * Returns the person with this id, or null when none exists. The contact id is read as a long;
     * the contact itself must be fetched separately.
     */
    public Person findPersonById(Long person_id) throws SQLException{
        String[] temp = new String[] { KEY_PERSON_ID, KEY_PERSON_PERSON_STATUS, KEY_PERSON_FEEDBACK,
                KEY_PERSON_ADDRESS, KEY_PERSON_ALIPAY_ACCOUNT, KEY_PERSON_WECHAT_ACCOUNT,KEY_PERSON_CONTACT_ID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_PERSON, temp, KEY_PERSON_ID+"='" + person_id + "'", null,
                null, null, null);
        int index_id = cursor.getColumnIndex(KEY_PERSON_ID);
        int index_feedback = cursor.getColumnIndex(KEY_PERSON_FEEDBACK);
        int index_address = cursor.getColumnIndex(KEY_PERSON_ADDRESS);
        int index_status = cursor.getColumnIndex(KEY_PERSON_PERSON_STATUS);
        int index_alipay_account = cursor.getColumnIndex(KEY_PERSON_ALIPAY_ACCOUNT);
        int index_wechat_account = cursor.getColumnIndex(KEY_PERSON_WECHAT_ACCOUNT);
        int index_contact_id = cursor.getColumnIndex(KEY_PERSON_CONTACT_ID);
        Person person = new Person();
        if(cursor!=null&&cursor.moveToFirst()) {
            person.setId(cursor.getLong(index_id));
            person.setFeedback(cursor.getString(index_feedback));
            person.setAddress(cursor.getString(index_address));
            person.setPerson_status(cursor.getString(index_status));
            person.setAlipay_account(cursor.getString(index_alipay_account));
            person.setWechat_account(cursor.getString(index_wechat_account));
            person.setContact_id(cursor.getLong(index_contact_id));
            cursor.close();
        } else {
            cursor.close();
            person=null;
        }
        return person;
    }
    /**
     * Looks a payment up by id, like get_payment_with_id, returning null when there is none.
     */
    public Payment findPaymentById(Long payment_id) throws SQLException{
        String[] temp = new String[] { KEY_PAYMENT_ID, KEY_PAYMENT_SEEDID, KEY_PAYMENT_TYPE,
                KEY_PAYMENT_DATE, KEY_PAYMENT_TXNAMT, KEY_PAYMENT_AMOUNT};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_PAYMENT, temp, KEY_PAYMENT_ID+"='"+payment_id+"'", null, null, null,
                null);

        int index_id = cursor.getColumnIndex(KEY_PAYMENT_ID);
        int index_seedid = cursor.getColumnIndex(KEY_PAYMENT_SEEDID);
        int index_type = cursor.getColumnIndex(KEY_PAYMENT_TYPE);
        int index_date = cursor.getColumnIndex(KEY_PAYMENT_DATE);
        int index_txn_amt = cursor.getColumnIndex(KEY_PAYMENT_TXNAMT);
        int index_amount = cursor.getColumnIndex(KEY_PAYMENT_AMOUNT);

        Payment payment = new Payment();
        if(cursor!=null&&cursor.moveToFirst()) {
            payment.setId(cursor.getLong(index_id));
            payment.setSeed_id(cursor.getLong(index_seedid));
            payment.setPaymentType(cursor.getString(index_type));
            payment.setDate(new Date(cursor.getLong(index_date)));
            payment.setTxnAmt(cursor.getDouble(index_txn_amt));
            payment.setAmount(cursor.getDouble(index_amount));
            cursor.close();
        } else {
            cursor.close();
            payment =null;
        }
        return payment;
    }
    @Override
    public void save_records(ArrayList<Record> records) throws SQLException{
        for(Record record : records){
            create_record(record);
        }
    }
    /**
     * Scans the whole list. It matches when both ids are the same reference, which also covers
     * both being null, or when equals() holds.
     */
    public static boolean containRecord(ArrayList<Record> records, Record r){
        boolean exist = false;
        for(Record record : records) {
            if (record.getId() == r.getId() || (record.getId() != null && record.getId().equals(r.getId()))) {
                exist =true;
            }
        }
        return exist;
    }
    /**
     * Compares ids with ==. Whether that compares values or references depends on the type
     * Seed.getId returns.
     */
    public static boolean containSeed(ArrayList<Seed> seeds,Seed s){
        boolean exist = false;
        for(Seed seed : seeds) {
            if (seed.getId() == s.getId()) {
                exist = true;
            }
        }
        return exist;
    }
    /**
     * Same matching rule as containRecord, applied to bonus ids: same reference or equals().
     */
    public static boolean containBonus(ArrayList<Bonus> bonus_list,Bonus b){
        boolean exist = false;
        for(Bonus bonus : bonus_list) {
            if (bonus.getId() == b.getId() || (bonus.getId() != null && bonus.getId().equals(b.getId()))) {
                exist = true;
            }
        }
        return exist;
    }
    /**
     * Like containSeed, it compares ids with == and scans the whole list.
     */
    public static boolean containWithdraw(ArrayList<Withdraw> withdraw_list, Withdraw w){
        boolean exist = false;
        for(Withdraw withdraws : withdraw_list) {
            if (withdraws.getId() == w.getId()) {
                exist = true;
            }
        }
        return exist;
    }
    /**
     * Uses == on the stage ids, so the result depends on getId's return type.
     */
    public static boolean containStage(ArrayList<Bonus_Stage> stage_list, Bonus_Stage stage){
        boolean exist = false;
        for(Bonus_Stage s : stage_list) {
            if (s.getId() == stage.getId()) {
                exist = true;
            }
        }
        return exist;
    }
    /**
     * Uses the reference-or-equals rule of containRecord, so favorites with equal ids held in
     * distinct Long objects still match.
     */
    public static boolean containFavorite(ArrayList<Favorite> favorite_list,Favorite f){
        boolean exist = false;
        for(Favorite favorite : favorite_list) {
            if (favorite.getId() == f.getId() || (favorite.getId() != null && favorite.getId().equals(f.getId()))) {
                exist = true;
            }
        }
        return exist;
    }
    @Override
    public void save_seeds_server_to_db(ArrayList<Seed> seeds_not_support, ArrayList<Seed> seeds_support) throws SQLException{
        // The stored list is read once, before both loops. A seed inserted by the first loop is
        // therefore not seen by containSeed in the second loop.
        ArrayList<Seed> seeds_current = get_seeds();
        for(Seed s: seeds_not_support) {
            if (!containSeed(seeds_current, s)) {
                create_seed_not_supported(s);
            } else {
                update_seed_not_support(s);
            }
        }
        for(Seed s: seeds_support) {
            if (!containSeed(seeds_current, s)) {
                create_seed_supported(s);
            } else {
                update_seed_support(s);
            }
        }
    }
    @Override
    public void save_bonus_server_to_db(ArrayList<Bonus> bonus_list) throws SQLException {
        ArrayList<Bonus> bonus_list_current = get_bonus_list();
        for(Bonus b : bonus_list) {
            if (!containBonus(bonus_list_current, b)) {
                create_bonus(b);
            }
        }
    }
    @Override
    public void save_stages_server_to_db(ArrayList<Bonus_Stage> stage_list) throws SQLException {
        ArrayList<Bonus_Stage> stage_list_current = get_stage_list();
        for(Bonus_Stage s:stage_list){
            if(!containStage(stage_list_current,s)){
                create_stage(s);
            }
        }
    }
    /**
     * No existence check. An account id that is already stored makes that insert return -1 and
     * leaves the old row in place.
     */
    public void save_withdraw_account_to_db(ArrayList<WithdrawAccount> withdraw_account_list) throws SQLException {
        for(WithdrawAccount account : withdraw_account_list) {
            create_withdraw_account(account);
        }
    }
    /**
     * Inserts each util row, relying on the primary key to reject repeats.
     */
    public void save_withdraw_account_util_to_db(ArrayList<WithdrawAccountUtils> withdraw_account_util_list) throws SQLException{
        for(WithdrawAccountUtils account : withdraw_account_util_list) {
            create_withdraw_account_util(account);
        }
    }
    /**
     * Repeats of an account are rejected by the TEXT primary key, so a changed amount for a stored
     * promoter is not saved.
     */
    public void save_promoter_server_to_db(ArrayList<Promoter> promoter_list) throws SQLException{
        for(Promoter promoter : promoter_list) {
            create_promoter(promoter);
        }
    }
    /**
     * Inserts each contact. A stored contact id keeps its old values, since a duplicate key insert
     * returns -1.
     */
    public void save_contact_to_db(ArrayList<Contact> contact_list) throws SQLException{
        for(Contact contact : contact_list) {
            create_contact(contact);
        }
    }
    @Override
    public void removeFavorite(Long favorite_id) throws SQLException {
        ourDatabase.delete(DATABASE_TABLE_FAVORITE,KEY_FAVORITEID+"='"+favorite_id+"'",null);
    }
    /**
     * Deletes the person row. Contacts linked to it are not touched.
     */
    public void removePerson(Long person_id) throws SQLException{
        ourDatabase.delete(DATABASE_TABLE_PERSON,KEY_PERSON_ID+"='"+person_id+"'",null);
    }
    /**
     * Deletes only the contact. A person whose contact id points at it keeps that id.
     */
    public void removeContact(Long contact_id) throws SQLException{
        ourDatabase.delete(DATABASE_TABLE_CONTACT,KEY_CONTACY_ID+"='"+contact_id+"'",null);
    }
    /**
     * Removes every row for this seed id. Favorites, stages and discovery entries that reference
     * it stay. Later favorite lookups skip the missing seed, and discovery lists receive null for
     * it.
     */
    public void removeSeed(Long seed_id) throws SQLException{
        ourDatabase.delete(DATABASE_TABLE_SEED,KEY_SEEDID+"='"+seed_id+"'",null);
    }
    /**
     * The argument is matched against the stage's seed id column. This removes every stage of the
     * seed with that id, not a stage by its own id.
     */
    public void removeBonusStage(Long stage_id) throws SQLException{
        ourDatabase.delete(DATABASE_TABLE_BONUS_STAGE,KEY_STAGE_SEEDID+"='"+stage_id+"'",null);
    }
    @Override
    public void deleteWithdrawAccount(Long account_id) throws SQLException {
        ourDatabase.delete(DATABASE_TABLE_WITHDRAWACCOUNT,KEY_WITHDRAWACCOUNT_ID+"='"+account_id+"'",null);
    }
    @Override
    public void removeFavoriteBySeedId(Long seed_id) throws SQLException {
        ourDatabase.delete(DATABASE_TABLE_FAVORITE,KEY_FAVORITE_SEEDID+"='"+seed_id+"'",null);
    }
    /**
     * Deletes every row with this record id. save_record_list calls it to drop the older record
     * for a counterpart before inserting a new one.
     */
    public void removeRecordById(Long record_id) throws SQLException{
        ourDatabase.delete(DATABASE_TABLE_RECORD,KEY_RECORDID+"='"+record_id+"'",null);
    }
    @Override
    public void save_favorites_server_to_db(ArrayList<Favorite> favorite_list) throws SQLException{
        ArrayList<Favorite> favorite_list_current = get_favorite_list();
        for(Favorite favorite:favorite_list){
            if(!containFavorite(favorite_list_current,favorite)){
                create_favorite(favorite);
            }
        }
        // This loop walks the snapshot taken before the inserts, so favorites added just above are
        // never considered for removal.
        for (Favorite favorite:favorite_list_current){
            if(!containFavorite(favorite_list,favorite)){
                removeFavorite(favorite.getId());
            }
        }
    }
    /**
     * Inserts every favorite without checking, so repeats become extra rows.
     */
    public void save_favorites(ArrayList<Favorite> favorite_list) throws SQLException{
        for(Favorite favorite:favorite_list){
            create_favorite(favorite);
        }
    }
    @Override
    public void save_bonus_list(ArrayList<Bonus> bonus_list) throws SQLException{
        for(Bonus bonus : bonus_list){
            create_bonus(bonus);
        }
    }
    @Override
    public void save_favorite_list(ArrayList<Favorite> favorite_list) throws  SQLException{
        for(Favorite favorite:favorite_list){
            create_favorite(favorite);
            Log.i("save favorite seed","save success");
        }
    }
    /**
     * Delegates to create_person, so a person id that is already stored is left unchanged.
     */
    public void save_person(Person person) throws SQLException{
        create_person(person);
    }

    /**
     * Discovery id is the primary key, so entries already stored are rejected one by one while new
     * ones go in.
     */
    public void save_discovery_list(ArrayList<Discovery> discovery_list) throws SQLException{
        for(Discovery discovery : discovery_list){
            create_discovery(discovery);
        }
    }
    @Override
    public void save_seeds_not_supported(ArrayList<Seed> seeds) throws SQLException{
        for(Seed seed : seeds){
            create_seed_not_supported(seed);
            Log.i("save not_supported seed","save success");
        }
    }
    @Override
    public void save_seeds_supported(ArrayList<Seed> seeds) throws SQLException{
        for(Seed seed : seeds){
            create_seed_supported(seed);
            Log.i("save supported seed","save success");
        }
    }
    /**
     * Inserts only seeds not yet stored and always marks them not supported. A stored seed is left
     * unchanged, including its flag.
     */
    public void save_seeds_publish(ArrayList<Seed> seeds) throws SQLException{
        for(Seed seed : seeds){
            if(get_seed_with_id(seed.getId())==null) {
                create_seed_not_supported(seed);
                Log.i("save publish seed", "save success");
            }
        }
    }
    /**
     * Inserts each invitation. The id primary key silently drops ones already stored.
     */
    public void save_invitations_list(ArrayList<Invitations> invitations) throws SQLException{
        for(Invitations inv : invitations){
            create_invitations(inv);
        }
    }
    /**
     * The match is by email/phone, but the update is by id. A user whose account is stored under a
     * different id therefore gets no nickname change.
     */
    public void save_userd_list(List<Userd> userd) throws SQLException{
        for(Userd u : userd){
            if(get_id_with_account(u.getEmailphone()).equals("")) {
                create_userd(u);
            } else{
                update_user_nickname(u);
            }
            Log.i("save user", "save success");
        }
    }
    /**
     * Inserts each register. The id primary key rejects repeats.
     */
    public void save_invitation_register_list(ArrayList<InvitationRegister> invitationRegisters) throws SQLException{
        for(InvitationRegister iRegister : invitationRegisters){
            create_invitationRegister(iRegister);
        }
    }
    /**
     * Inserts each withdraw. Stored ids keep their old status, since a duplicate insert fails.
     */
    public void save_withdraw_list(ArrayList<Withdraw> withdraws) throws SQLException{
        for(Withdraw w : withdraws){
            create_withdraw(w);
        }
    }
    /**
     * Inserts each deposit, relying on the primary key to reject ones already stored.
     */
    public void save_alipay_list(ArrayList<Alipay_Deposit> alipay_Deposits) throws SQLException{
        for(Alipay_Deposit a : alipay_Deposits){
            create_alipay(a);
        }
    }
    /**
     * Inserts each payment. An existing payment id keeps its stored amounts.
     */
    public void save_payment_list(ArrayList<Payment> payment_list) throws SQLException{
        for(Payment payment : payment_list){
            create_payment(payment);
        }
    }
    /**
     * Inserts each item. The item log line prints even for rows the key rejects.
     */
    public void save_item_list(ArrayList<Item> item_list) throws SQLException{
        for(Item item : item_list){
            create_item(item);
        }
    }
    /**
     * Inserts each order, relying on the order id primary key against repeats.
     */
    public void save_order_list(ArrayList<OrderD> order_list) throws SQLException{
        for(OrderD orderD : order_list){
            create_order(orderD);
        }
    }
    /**
     * Inserts each logistics row, relying on its id primary key against repeats.
     */
    public  void save_item_logistics(ArrayList<Item_Logistics> item_logistics_list) throws SQLException{
        for(Item_Logistics item_Logistics : item_logistics_list){
            create_item_logistics(item_Logistics);
        }
    }
    /**
     * Returns the first record where the account is either sender or receiver, or null when none
     * exists. Both placeholders get the same bound account.
     */
    public Record record_exist_by_account(String account) throws SQLException{
        String[] temp = new String[] {KEY_RECORD_AMOUNT, KEY_RECORD_DATE,
                KEY_RECORD_RECEIVER_ACCOUNT, KEY_RECORD_SEEDID,KEY_RECORDID, KEY_RECORD_SENDER_ACCOUNT,
                KEY_RECORD_STATUS, KEY_RECORD_TYPE};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, KEY_RECORD_SENDER_ACCOUNT + "=?"+" or "+
                KEY_RECORD_RECEIVER_ACCOUNT+"=?", new String[] {String.valueOf(account), String.valueOf(account)},
                null, null, null);
        int index_id = cursor.getColumnIndex(KEY_RECORDID);
        int index_seedid = cursor.getColumnIndex(KEY_RECORD_SEEDID);
        int index_amount = cursor.getColumnIndex(KEY_RECORD_AMOUNT);
        int index_date = cursor.getColumnIndex(KEY_RECORD_DATE);
        int index_receiver_account = cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
        int index_sender_account = cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
        int index_status = cursor.getColumnIndex(KEY_RECORD_STATUS);
        int index_type = cursor.getColumnIndex(KEY_RECORD_TYPE);
        Record record = new Record();
        if (cursor!=null&&cursor.moveToFirst()) {
            record.setId(cursor.getLong(index_id));
            record.setSeed_id(cursor.getLong(index_seedid));
            record.setAmount(cursor.getDouble(index_amount));
            record.setDate(new Date(cursor.getLong(index_date)));
            record.setReceiver_account(cursor.getString(index_receiver_account));
            record.setSender_account(cursor.getString(index_sender_account));
            record.setStatus(cursor.getString(index_status));
            record.setType(cursor.getString(index_type));
        } else {
            cursor.close();
            record = null;
        }
        return record;
    }
    // keeps only the newest record per counterpart account
    public void save_record_list(List<Record> records,String username) throws  SQLException{
        // Only records whose id is not yet stored are processed; get_record_with_id returns a
        // Record with a null id for those.
        for(Record record : records){
            // Starts as "". If username is neither sender nor receiver, the account stays "", and
            // the lookup below searches for records with an empty account.
            String account = "";
            if(get_record_with_id(record.getId()).getId()==null) {
                // The counterpart is the side that is not the user. For example, with username
                // "u", sender "u" and receiver "v", the account becomes "v".
                if(record.getSender_account().equals(username)){
                    account=record.getReceiver_account();
                } else if(record.getReceiver_account().equals(username)){
                    account=record.getSender_account();
                }
                // Only the first stored record involving the counterpart is removed. If several
                // exist, the others stay. record_exist_by_account runs twice here, once to test
                // and once to fetch.
                if(record_exist_by_account(account)!=null){
                    Record r=record_exist_by_account(account);
                    removeRecordById(r.getId());
                }
                // Insert happens after the removal, so for a counterpart with one stored record,
                // the table ends with the incoming record in its place.
                create_record(record);
            }
        }
    }
    /**
     * Asks sqlite_master whether any object is named tableName, with the name bound as a
     * parameter. DISTINCT and the count check make the answer a plain yes or no.
     */
    public boolean isTableExists(String tableName)
    {
        Cursor cursor = ourDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[] {String.valueOf(tableName)});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    @Override
    public void clear_record() throws SQLException {
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_SEED);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_BONUS_STAGE);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_BONUS);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_RECORD);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_FAVORITE);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_INVITATIONS);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_USERD);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_DISCOVERY);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_WITHDRAWACCOUNT);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_WITHDRAWACCOUNTUTILS);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_WITHDRAW);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_PERSON);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_INVITATIONREGISTER);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_PROMOTER);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_ALIPAYDEPOSIT);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_PAYMENT);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_CONTACT);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_ITEM);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_ORDER);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_ITEM_LOGISTICS);
    }
    /**
     * Clears invitations and cached users together, leaving every other table intact.
     */
    public void clear_incitation() throws SQLException {
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_INVITATIONS);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_USERD);
    }
    /**
     * Clears only the invitations, unlike clear_incitation, which also clears users.
     */
    public  void clear_invitations() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_INVITATIONS);
    }
    /**
     * Empties the user cache. Lookups by account then return "" until save_userd_list runs again.
     */
    public  void clear_userd() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_USERD);
    }
    /**
     * Empties the discovery table only; the seeds it pointed to stay.
     */
    public  void clear_discovery() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_DISCOVERY);
    }
    /**
     * Removes every withdraw account, including ones marked "Deleted". Their util rows are kept
     * unless clear_withdraw_account_util also runs.
     */
    public void clear_withdraw_account() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_WITHDRAWACCOUNT);
    }
    /**
     * Clears all attempt counters. update_withdraw_account_util_num then finds no rows to update.
     */
    public void clear_withdraw_account_util() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_WITHDRAWACCOUNTUTILS);
    }
    /**
     * Empties the withdraw table only; the accounts stay.
     */
    public void clear_withdraw_list() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_WITHDRAW);
    }
    /**
     * Empties the deposit table only.
     */
    public void clear_alipay_list() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_ALIPAYDEPOSIT);
    }
    /**
     * Empties both used and unused invitation registers.
     */
    public  void clear_invitation_register() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_INVITATIONREGISTER);
    }
    /**
     * Empties the record table. The _num counter keeps counting.
     */
    public  void clear_record_list() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_RECORD);
    }
    /**
     * Empties every bonus stage. get_stage_with_seedid then returns empty stages.
     */
    public  void clear_bonus_stage_list() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_BONUS_STAGE);
    }
    /**
     * Empties the seed table. Favorites and discovery rows that point at those seeds remain.
     */
    public void clear_seed_list() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_SEED);
    }
    /**
     * Empties the promoter table, so saved accounts can be inserted again with new amounts.
     */
    public  void clear_promoter() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_PROMOTER);
    }
    /**
     * Empties the bonus table. Stages are cleared separately by clear_bonus_stage_list.
     */
    public  void clear_bonus() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_BONUS);
    }
    /**
     * Empties the payment table only.
     */
    public  void clear_payment() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_PAYMENT);
    }
    /**
     * Empties the favorites, so favorite_exist returns false for every seed afterwards.
     */
    public  void clear_favorite() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_FAVORITE);
    }
    /**
     * Empties the contact table. Person rows keep their contact ids.
     */
    public  void clear_contact() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_CONTACT);
    }
    /**
     * Empties the person table only.
     */
    public  void clear_person() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_PERSON);
    }
    /**
     * Clears the three order tables together: items, orders and item logistics.
     */
    public  void clear_order() throws SQLException{
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_ITEM);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_ORDER);
        ourDatabase.execSQL("delete from " + DATABASE_TABLE_ITEM_LOGISTICS);
    }
    /**
     * Must run before any data method. Each call makes a fresh helper. getWritableDatabase creates
     * the file through onCreate on first use, or runs onUpgrade when the stored version is older.
     * Returns this so that open and the first call can be chained.
     */
    public synchronized DatabaseImp open() throws SQLException{
        ourHelper = new DbHelper(ourContext);
        ourDatabase = ourHelper.getWritableDatabase();
        return this;
    }
    @Override
    public void updateRecordStatus(String record_id, String status) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(KEY_RECORD_STATUS,status);
        ourDatabase.update(DATABASE_TABLE_RECORD, cv, KEY_RECORDID+"=?", new String[] {String.valueOf(record_id)});
    }

    @Override
    public int get_record_unread_num() throws SQLException {
        return 0;
    }
    @Override
    public void sync_records(ArrayList<Record> records) throws SQLException {
        get_records();
        for(Record b : records){
            // A null id on the returned Record means the record is not stored, so the else branch
            // inserts it.
            if(get_record_with_id(b.getId()).getId()!=null){
                updateRecordStatus(b.getId()+"",b.getStatus());
            } else {
                create_record(b);
            }
        }
    }
    // checks the table's CREATE statement in sqlite_master for the column name
    public static boolean isExistField(SQLiteDatabase db, String strTableName, String strFieldName) {
        // Example: table ContactTable and field _contact_city give "name = 'ContactTable' AND sql
        // LIKE '%_contact_city%'". In LIKE, '_' matches any single character, and the match is a
        // substring test on the whole statement text.
        StringBuilder builder = new StringBuilder();
        builder.append("name = ").append("'").append(strTableName).append("'");
        builder.append(" AND sql LIKE ").append("'%").append(strFieldName).append("%'");

        boolean bRet = false;
        Cursor cursor = null;
        try {
            // Any failure during the query is printed and leaves bRet false, so the caller treats
            // the column as absent.
            cursor = db.query("sqlite_master", null, builder.toString(), null, null, null, null);
            bRet = (cursor.getCount() > 0);
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bRet;
    }
    /**
     * Creates and upgrades the schema; DatabaseImp.open() builds a new instance on each call.
     */
    private static class DbHelper extends SQLiteOpenHelper{
        public DbHelper(Context context){

            // Passes the shared name and version. A null factory means the default cursor factory.
            super(context,DATABASE_NAME,null,DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The seed table is keyed by _num, so several rows may share one seed id. The update
            // and delete methods act on all of them.
            db.execSQL("CREATE TABLE " + DATABASE_TABLE_SEED +" ("+
                    KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    KEY_SEEDID + " LONG NOT NULL, "+
                    KEY_SEEDNAME + " TEXT NOT NULL, "+
                    KEY_SEEDTYPE + " TEXT NOT NULL, "+
                    KEY_SEEDDESC + " TEXT NOT NULL, "+
                    KEY_SEEDONLINE + " TEXT NOT NULL, "+
                    KEY_SEEDLINK + " TEXT NOT NULL, "+
                    KEY_SEEDCONTACT + " TEXT NOT NULL, "+
                    KEY_SEEDADDRESS + " TEXT NOT NULL, "+
                    KEY_SEEDPRICE + " DOUBLE NOT NULL, "+
                    KEY_SEEDPAYBONUS + " TEXT NOT NULL, "+
                    KEY_SEEDIMGSTR + " TEXT NOT NULL, "+
                    KEY_SEEDSTATUS + " TEXT NOT NULL, "+
                    KEY_SEEDSLOGAN + " TEXT NOT NULL, "+
                    KEY_SEEDSUPPORTED + " INT NOT NULL"+");");

            // Records are stored with no uniqueness on the record id. The save and sync methods
            // check get_record_with_id before inserting.
            db.execSQL("CREATE TABLE "+ DATABASE_TABLE_RECORD + " ("+
                    KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    KEY_RECORDID + " LONG NOT NULL, "+
                    KEY_RECORD_RECEIVER_ACCOUNT + " TEXT NOT NULL, "+
                    KEY_RECORD_SENDER_ACCOUNT + " TEXT NOT NULL, "+
                    KEY_RECORD_SEEDID + " LONG NOT NULL, "+
                    KEY_RECORD_DATE + " LONG NOT NULL, "+
                    KEY_RECORD_TYPE + " TEXT NOT NULL,"+
                    KEY_RECORD_STATUS + " TEXT NOT NULL,"+
                    KEY_RECORD_AMOUNT + " DOUBLE NOT NULL);");



            db.execSQL("CREATE TABLE " + DATABASE_TABLE_BONUS+ " ("+
                    KEY_ROWID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    KEY_BONUSID + " LONG NOT NULL, "+
                    KEY_SENDERID + " LONG NOT NULL, "+
                    KEY_RECEIVERID + " LONG NOT NULL, "+
                    KEY_BONUS_SEEDID + " LONG NOT NULL, "+
                    KEY_BONUS_AMOUNT + " DOUBLE NOT NULL, "+
                    KEY_BONUS_DATE + " LONG NOT NULL);");


            db.execSQL("CREATE TABLE " + DATABASE_TABLE_BONUS_STAGE+ " ("+
                    KEY_ROWID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    KEY_STAGEID + " LONG NOT NULL, "+
                    KEY_BONUS_RECURSIVE + " TEXT NOT NULL, "+
                    KEY_SEEDAMOUNT + " DOUBLE NOT NULL, "+
                    KEY_SEEDPERCENTAGE + " INT NOT NULL, "+
                    KEY_AMOUNT_RATE + " INT NOT NULL, "+
                    KEY_SEED_DATE + " LONG NOT NULL, "+
                    KEY_BONUS_EXPIRED + " TEXT NOT NULL, "+
                    KEY_STAGE_SEEDID + " LONG NOT NULL);");



            db.execSQL("CREATE TABLE " + DATABASE_TABLE_FAVORITE+ " ("+
                    KEY_ROWID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    KEY_FAVORITEID + " LONG NOT NULL, "+
                    KEY_FAVORITE_SEEDID + " LONG NOT NULL);");


            // The date here is TEXT, filled in the fixed date-time pattern, not the epoch
            // milliseconds used by the other date columns.
            db.execSQL("CREATE TABLE "+DATABASE_TABLE_INVITATIONS+ " (" +
                    KEY_INVITATIONSID + " LONG PRIMARY KEY, "+
                    KEY_INVITATIONS_REPLIED + " TEXT NOT NULL, "+
                    KEY_INVITATIONS_SEEDID + " LONG NOT NULL,"+
                    KEY_INVITATIONS_RECEIVER_ACCOUNT + " TEXT NOT NULL, "+
                    KEY_INVITATIONS_DATE+ " TEXT NOT NULL, "+
                    KEY_INVITATIONS_SENDERID+" LONG NOT NULL);");


            // Keyed by user id. Lookups mostly go by email/phone, which has no uniqueness
            // constraint, so the first matching row wins.
            db.execSQL("CREATE TABLE "+DATABASE_TABLE_USERD+ " (" +
                    KEY_USERD_ID + " LONG PRIMARY KEY, "+
                    KET_USERD_NICKNAME + " TEXT NOT NULL, "+
                    KEY_USERD_PROFILEIMG + " TEXT NOT NULL, "+
                    KEY_USERD_EMAILPHONE + " TEXT NOT NULL);");

            db.execSQL("CREATE TABLE "+DATABASE_TABLE_DISCOVERY+ " (" +
                    KEY_DISCOVERY_ID + " LONG PRIMARY KEY, "+
                    KEY_DISCOVERY_SEEDID + " LONG NOT NULL, "+
                    KEY_DISCOVERY_TAG + " TEXT NOT NULL);");


            db.execSQL("CREATE TABLE "+DATABASE_TABLE_WITHDRAWACCOUNT+ " (" +
                    KEY_WITHDRAWACCOUNT_ID + " LONG PRIMARY KEY, "+
                    KEY_WITHDRAWACCOUNT_BANK + " TEXT NOT NULL, "+
                    KEY_WITHDRAWACCOUNT_ACCOUNTNO + " TEXT NOT NULL, "+
                    KEY_WITHDRAWACCOUNT_ACCOUNTNAME + " TEXT NOT NULL, "+
                    KEY_WITHDRAWACCOUNT_USERID + " LONG NOT NULL, "+
                    KEY_WITHDRAWACCOUNT_STATUS + " TEXT NOT NULL, " +
                    KEY_WITHDRAWACCOUNT_DATE + " LONG NOT NULL, " +
                    KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT + " TEXT NOT NULL);");

            db.execSQL("CREATE TABLE "+DATABASE_TABLE_WITHDRAWACCOUNTUTILS + " (" +
                        KEY_WITHDRAWACCOUNTUTILS_ID + " LONG PRIMARY KEY, " +
                        KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID + " LONG NOT NULL, " +
                        KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT + " LONG NOT NULL);");

            db.execSQL("CREATE TABLE "+DATABASE_TABLE_WITHDRAW + " (" +
                    KEY_WITHDRAW_ID + " LONG PRIMARY KEY, "+
                    KEY_WITHDRAW_ACCOUNT_ID + " LONG NOT NULL, "+
                    KEY_WITHDRAW_AMOUNT + " TEXT NOT NULL, "+
                    KEY_WITHDRAW_DATE + " LONG NOT NULL, "+
                    KEY_WITHDRAW_STATUS + " TEXT NOT NULL);");

            db.execSQL("CREATE TABLE "+DATABASE_TABLE_PERSON + " (" +
                    KEY_PERSON_ID + " LONG PRIMARY KEY, "+
                    KEY_PERSON_FEEDBACK + " TEXT NOT NULL, "+
                    KEY_PERSON_ADDRESS + " TEXT NOT NULL,"+
                    KEY_PERSON_ALIPAY_ACCOUNT + " TEXT NOT NULL," +
                    KEY_PERSON_WECHAT_ACCOUNT + " TEXT NOT NULL," +
                    KEY_PERSON_CONTACT_ID + " LONG NOT NULL," +
                    KEY_PERSON_PERSON_STATUS + " TEXT NOT NULL);");

            db.execSQL("CREATE TABLE "+DATABASE_TABLE_INVITATIONREGISTER + " (" +
                    KEY_INVITATIONREGISTER_ID + " LONG PRIMARY KEY, " +
                    KEY_INVITATIONREGISTER_CODE + " TEXT NOT NULL, " +
                    KEY_INVITATIONREGISTER_SENDERID + " LONG NOT NULL, " +
                    KEY_INVITATIONREGISTER_RECEIVERACCOUNT + " TEXT NOT NULL, " +
                    KEY_INVITATIONREGISTER_REPLIED + " TEXT NOT NULL, " +
                    KEY_INVITATIONREGISTER_DATE + " LONG NOT NULL);");

            // The only table with a text primary key: one row per promoter account.
            db.execSQL("CREATE TABLE "+DATABASE_TABLE_PROMOTER + " (" +
                    KEY_PROMOTER_ACCOUNT + " TEXT PRIMARY KEY, " +
                    KEY_PROMOTER_AMOUNT + " DOUBLE NOT NULL);");

            db.execSQL("CREATE TABLE "+DATABASE_TABLE_ALIPAYDEPOSIT + " (" +
                    KEY_ALIPAY_ID + " LONG PRIMARY KEY, "+
                    KEY_ALIPAY_USERNAME + " TEXT NOT NULL, "+
                    KEY_ALIPAY_AMOUNT + " TEXT NOT NULL, "+
                    KEY_ALIPAY_DATE + " LONG NOT NULL, "+
                    KEY_ALIPAY_TYPE + " TEXT NOT NULL,"+
                    KEY_ALIPAY_ACCOUNT + " TEXT NOT NULL,"+
                    KEY_ALIPAY_STATUS + " TEXT NOT NULL);");

            db.execSQL("CREATE TABLE "+DATABASE_TABLE_PAYMENT + " (" +
                    KEY_PAYMENT_ID + " LONG PRIMARY KEY, "+
                    KEY_PAYMENT_DATE + " LONG NOT NULL, "+
                    KEY_PAYMENT_TXNAMT + " DOUBLE NOT NULL, "+
                    KEY_PAYMENT_AMOUNT + " DOUBLE NOT NULL, "+
                    KEY_PAYMENT_SEEDID + " LONG NOT NULL, "+
                    KEY_PAYMENT_TYPE + " TEXT NOT NULL);");

            db.execSQL("CREATE TABLE "+ DATABASE_TABLE_CONTACT + " (" +
                    KEY_CONTACY_ID + " LONG PRIMARY KEY, " +
                    KEY_CONTACY_USERID + " LONG NOT NULL, " +
                    KEY_CONTACY_NAME + " TEXT NOT NULL, " +
                    KEY_CONTACY_ADDRESS + " TEXT NOT NULL, " +
                    KEY_CONTACY_CITY + " TEXT NOT NULL, " +
                    KEY_CONTACY_MOBILE + " TEXT NOT NULL);");

            db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ITEM + " (" +
                    KEY_ITEM_ID + " LONG PRIMARY KEY, " +
                    KEY_ITEM_ORDER_ID + " LONG NOT NULL, " +
                    KEY_ITEM_SEED_ID + " LONG NOT NULL, " +
                    KEY_ITEM_NUMBER + " LONG NOT NULL, " +
                    KEY_ITEM_NOTE + " TEXT NOT NULL, " +
                    KEY_ITEM_STATUS + " TEXT NOT NULL);");

            db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ORDER + " (" +
                    KEY_ORDER_ID + " LONG PRIMARY KEY, " +
                    KEY_ORDER_AMOUNT+" DOUBLE NOT NULL, "+
                    KEY_ORDER_PAYEMNT_ID + " LONG NOT NULL, " +
                    KEY_ORDER_STATUS + " TEXT NOT NULL, " +
                    KEY_ORDER_LOGISTICS + " TEXT NOT NULL, " +
                    KEY_ORDER_NO + " TEXT NOT NULL, "+
                    KEY_ORDER_CONTACT_ID + " LONG NOT NULL);");

            db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ITEM_LOGISTICS + " (" +
                    KEY_ITEM_LOGISTICS_ID + " LONG PRIMARY KEY, " +
                    KEY_ITEM_LOGISTICS_ITEM_ID + " LONG NOT NULL, " +
                    KEY_ITEM_LOGISTICS_NO + " TEXT NOT NULL, " +
                    KEY_ITEM_LOGISTICS_TYPE + " TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // From 4 to 5: adds the contact city and seed slogan columns if absent.
            if(oldVersion==4&&newVersion==5) {
                if(!isExistField(db,DATABASE_TABLE_CONTACT,KEY_CONTACY_CITY)) {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_CONTACT + " ADD COLUMN " + KEY_CONTACY_CITY + " TEXT NULL DEFAULT ' '");
                }
                if(!isExistField(db,DATABASE_TABLE_SEED,KEY_SEEDSLOGAN)) {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_SEED + " ADD COLUMN " + KEY_SEEDSLOGAN + " TEXT NULL DEFAULT ' '");
                }
            }
            // From 4 to 6: applies the 4-to-5 column additions, then creates the item, order and
            // item logistics tables with the same definitions as onCreate.
            if(oldVersion==4&&newVersion==6) {
                if(!isExistField(db,DATABASE_TABLE_CONTACT,KEY_CONTACY_CITY)) {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_CONTACT + " ADD COLUMN " + KEY_CONTACY_CITY + " TEXT NULL DEFAULT ' '");
                }
                if(!isExistField(db,DATABASE_TABLE_SEED,KEY_SEEDSLOGAN)) {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_SEED + " ADD COLUMN " + KEY_SEEDSLOGAN + " TEXT NULL DEFAULT ' '");
                }
                db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ITEM + " (" +
                        KEY_ITEM_ID + " LONG PRIMARY KEY, " +
                        KEY_ITEM_ORDER_ID + " LONG NOT NULL, " +
                        KEY_ITEM_SEED_ID + " LONG NOT NULL, " +
                        KEY_ITEM_NUMBER + " LONG NOT NULL, " +
                        KEY_ITEM_NOTE + " TEXT NOT NULL, " +
                        KEY_ITEM_STATUS + " TEXT NOT NULL);");

                db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ORDER + " (" +
                        KEY_ORDER_ID + " LONG PRIMARY KEY, " +
                        KEY_ORDER_AMOUNT+" DOUBLE NOT NULL, "+
                        KEY_ORDER_PAYEMNT_ID + " LONG NOT NULL, " +
                        KEY_ORDER_STATUS + " TEXT NOT NULL, " +
                        KEY_ORDER_LOGISTICS + " TEXT NOT NULL, " +
                        KEY_ORDER_NO + " TEXT NOT NULL, "+
                        KEY_ORDER_CONTACT_ID + " LONG NOT NULL);");

                db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ITEM_LOGISTICS + " (" +
                        KEY_ITEM_LOGISTICS_ID + " LONG PRIMARY KEY, " +
                        KEY_ITEM_LOGISTICS_ITEM_ID + " LONG NOT NULL, " +
                        KEY_ITEM_LOGISTICS_NO + " TEXT NOT NULL, " +
                        KEY_ITEM_LOGISTICS_TYPE + " TEXT NOT NULL);");
            }
            // From 5 to 6: only the three order-related tables are new, since the two columns
            // already exist at version 5.
            if(oldVersion==5&&newVersion==6) {
                db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ITEM + " (" +
                        KEY_ITEM_ID + " LONG PRIMARY KEY, " +
                        KEY_ITEM_ORDER_ID + " LONG NOT NULL, " +
                        KEY_ITEM_SEED_ID + " LONG NOT NULL, " +
                        KEY_ITEM_NUMBER + " LONG NOT NULL, " +
                        KEY_ITEM_NOTE + " TEXT NOT NULL, " +
                        KEY_ITEM_STATUS + " TEXT NOT NULL);");

                db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ORDER + " (" +
                        KEY_ORDER_ID + " LONG PRIMARY KEY, " +
                        KEY_ORDER_AMOUNT+" DOUBLE NOT NULL, "+
                        KEY_ORDER_PAYEMNT_ID + " LONG NOT NULL, " +
                        KEY_ORDER_STATUS + " TEXT NOT NULL, " +
                        KEY_ORDER_LOGISTICS + " TEXT NOT NULL, " +
                        KEY_ORDER_NO + " TEXT NOT NULL, "+
                        KEY_ORDER_CONTACT_ID + " LONG NOT NULL);");

                db.execSQL("CREATE TABLE "+ DATABASE_TABLE_ITEM_LOGISTICS + " (" +
                        KEY_ITEM_LOGISTICS_ID + " LONG PRIMARY KEY, " +
                        KEY_ITEM_LOGISTICS_ITEM_ID + " LONG NOT NULL, " +
                        KEY_ITEM_LOGISTICS_NO + " TEXT NOT NULL, " +
                        KEY_ITEM_LOGISTICS_TYPE + " TEXT NOT NULL);");
            }
        }
    }
}
