/*
 * Declares the local data store for seeds, bonus stages, records, bonuses, favorites and withdraw
 * accounts, as create, get, save, remove and update operations. Every method declares
 * android.database.SQLException. The save_*_server_to_db methods take whole lists fetched
 * elsewhere, while create_* methods take single objects and return a long.
 */
package com.pelronex.db;

import android.database.SQLException;

import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Favorite;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;

import java.util.ArrayList;

public interface Database {
	/**
	 * Seeds come in two separate groups, not supported and supported. Each group has its own
	 * create, save and server-save method.
	 */
	long create_seed_not_supported(Seed s) throws SQLException;
	long create_seed_supported(Seed s) throws SQLException;
	long create_stage(Bonus_Stage stage) throws SQLException;
	long create_record(Record r) throws SQLException;
	long create_bonus(Bonus b) throws SQLException;
	ArrayList<Record> get_records() throws SQLException;
	/**
	 * Filters records by a status string; updateRecordStatus writes the same kind of value, keyed
	 * by a String record id.
	 */
	ArrayList<Record> get_records_with_status(String s) throws SQLException;
	ArrayList<Bonus> get_bonus_list() throws SQLException;
	ArrayList<Favorite> get_favorite_list() throws SQLException;
	ArrayList<Seed> get_favorite_seed_list() throws SQLException;
	/**
	 * The in and out bonus lists are both looked up by a boxed Long user id; get_all_bonus_list
	 * takes no id.
	 */
	ArrayList<Bonus> get_bonus_in_list(Long user_id) throws SQLException;
	ArrayList<Bonus> get_all_bonus_list() throws SQLException;
	ArrayList<Bonus> get_bonus_out_list(Long user_id) throws SQLException;
	/**
	 * Takes the seed id as a String, unlike the Long seed ids used elsewhere. It returns a boxed
	 * Boolean, so unboxing a null result would throw.
	 */
	Boolean favorite_exist(String seed_id) throws SQLException;
	String get_seedname_with_id(Long seed_id) throws SQLException;
	String get_seedstatus_with_id(Long seed_id) throws SQLException;
	ArrayList<Seed> get_seeds() throws SQLException;
	ArrayList<Bonus_Stage> get_stage_list() throws SQLException;
	Bonus_Stage get_stage_with_seedid(Long seedId) throws SQLException;
	Seed get_seed_with_id(Long seedId) throws SQLException;
	void save_records(ArrayList<Record> records) throws SQLException;
	/**
	 * Takes both seed groups in one call, matching the split of the two create_seed methods.
	 */
	void save_seeds_server_to_db(ArrayList<Seed> seeds_not_support, ArrayList<Seed> seeds_support) throws SQLException;
	void save_bonus_server_to_db(ArrayList<Bonus> bonus_list) throws SQLException;
	void save_stages_server_to_db(ArrayList<Bonus_Stage> stage_list) throws SQLException;
	void removeFavorite(Long favorite_id) throws SQLException;
	void deleteWithdrawAccount(Long account_id) throws SQLException;
	void removeFavoriteBySeedId(Long seed_id) throws SQLException;
	void save_favorites_server_to_db(ArrayList<Favorite> favorite_list) throws SQLException;
	void save_bonus_list(ArrayList<Bonus> bonus_list) throws SQLException;
	void save_favorite_list(ArrayList<Favorite> favorite_list) throws SQLException;
	void save_seeds_not_supported(ArrayList<Seed> seeds) throws SQLException;
	void save_seeds_supported(ArrayList<Seed> seeds) throws SQLException;
	void clear_record() throws SQLException;
	void updateRecordStatus(String record_id, String status) throws SQLException;
	int get_record_unread_num() throws SQLException;
	/**
	 * Both sync_records and save_records take a full list of records; get_record_unread_num
	 * returns a plain int count.
	 */
	void sync_records(ArrayList<Record> records) throws SQLException;
}
