/*
 * Stores bounties in one MySQL table through a HikariCP pool. Each call prepares one statement on
 * a fixed pool of storage threads and returns a future. Every result set is copied into maps keyed
 * by column label and converted by BountyRows. init must run first, because it creates the pool
 * and the table; close shuts the pool and then the executor. Queries and updates name the table as
 * {table}, which run replaces with the configured prefix plus "bounties".
 */
package me.cydafen.flyingbounties.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import me.cydafen.flyingbounties.config.PluginConfig;

/**
 * The table &lt;table-prefix&gt;bounties of a MySQL or MariaDB database, through a HikariCP pool.
 */
public final class MySqlBountyStorage implements BountyStorage {

    private final PluginConfig.DatabaseSection database;
    private final String table;
    private final ExecutorService executor;
    /**
     * Null until init runs; every statement goes through it.
     */
    private HikariDataSource dataSource;

    public MySqlBountyStorage(PluginConfig.DatabaseSection database) {
        this.database = database;
        // A prefix "fb_" gives the table "fb_bounties".
        this.table = database.tablePrefix + "bounties";
        // One thread per pool connection, so every worker can hold a connection at once.
        this.executor = Executors.newFixedThreadPool(database.maximumPoolSize, task -> new Thread(task, "FlyingBounties storage"));
    }

    /**
     * Lets statement code throw SQLException, which run turns into a failed future.
     */
    private interface Work<T> {
        T run(PreparedStatement statement) throws SQLException;
    }

    @Override
    public void init() {
        HikariConfig config = new HikariConfig();
        // The database name and the SSL flag come straight from config; useSsl is appended as a
        // URL parameter.
        config.setJdbcUrl("jdbc:mysql://" + database.host + ":" + database.port + "/" + database.database + "?useSSL=" + database.useSsl);
        config.setUsername(database.username);
        config.setPassword(database.password);
        config.setMaximumPoolSize(database.maximumPoolSize);
        config.setConnectionTimeout(database.connectionTimeoutMillis);
        dataSource = new HikariDataSource(config);
        // join blocks startup until the table exists, so a connection or SQL failure surfaces from
        // init. The column names match BountyRows' keys.
        run("CREATE TABLE IF NOT EXISTS {table} (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, issuer_uuid CHAR(36) NULL, "
                + "issuer_name VARCHAR(64) NOT NULL, target_uuid CHAR(36) NOT NULL, target_name VARCHAR(64) NOT NULL, "
                + "money DOUBLE NULL, item MEDIUMBLOB NULL, created BIGINT NOT NULL, expires BIGINT NOT NULL, "
                + "state VARCHAR(16) NOT NULL)", PreparedStatement::executeUpdate).join();
    }

    /**
     * Values bind to the ? markers in order, starting at index 1. Generated keys are requested for
     * every statement, which insert relies on.
     */
    private <T> CompletableFuture<T> run(String sql, Work<T> work, Object... values) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = dataSource.getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql.replace("{table}", table), Statement.RETURN_GENERATED_KEYS)) {
                for (int index = 0; index < values.length; index++) {
                    statement.setObject(index + 1, values[index]);
                }
                return work.run(statement);
            } catch (SQLException exception) {
                // Wrapping keeps the SQLException as the cause of the future's failure.
                throw new CompletionException(exception);
            }
        }, executor);
    }

    private CompletableFuture<Boolean> update(String sql, Object... values) {
        // True when at least one row changed, so a conditional update whose state check fails
        // reports false.
        return run(sql, PreparedStatement::executeUpdate, values).thenApply(rows -> rows > 0);
    }

    private CompletableFuture<List<Bounty>> query(String where, Object... values) {
        // The where text is appended as written; values reach the query only through ? markers.
        return run("SELECT * FROM {table} WHERE " + where + " ORDER BY id", statement -> {
            List<Bounty> bounties = new ArrayList<>();
            try (ResultSet rows = statement.executeQuery()) {
                ResultSetMetaData columns = rows.getMetaData();
                while (rows.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int column = 1; column <= columns.getColumnCount(); column++) {
                        // Keys are the column labels from CREATE TABLE, which are what fromRow
                        // reads.
                        row.put(columns.getColumnLabel(column), rows.getObject(column));
                    }
                    bounties.add(BountyRows.fromRow(row));
                }
            }
            return bounties;
        }, values);
    }

    /** A null id takes the next auto-increment value; returns the row's id. */
    private CompletableFuture<Integer> insert(Map<String, Object> row) {
        // Ten columns give "?" plus nine ", ?", ten markers in all. The values come out in the
        // same order as the keys.
        return run("INSERT INTO {table} (" + String.join(", ", row.keySet()) + ") VALUES (?" + ", ?".repeat(row.size() - 1) + ")",
                statement -> {
                    statement.executeUpdate();
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        // The auto-increment key is returned when one was generated; otherwise the
                        // id already in the row is.
                        return keys.next() ? keys.getInt(1) : (Integer) row.get("id");
                    }
                }, row.values().toArray());
    }

    @Override
    public CompletableFuture<Bounty> createBounty(BountyCreateRequest request) {
        // Id 0 is a placeholder replaced by null so the database assigns one. The new row is then
        // read back by that id.
        Map<String, Object> row = BountyRows.toRow(BountyRows.newBounty(0, request));
        row.put("id", null);
        return insert(row).thenCompose(this::getBounty).thenApply(Optional::orElseThrow);
    }

    @Override
    public CompletableFuture<Optional<Bounty>> getBounty(int bountyId) {
        return query("id = ?", bountyId).thenApply(bounties -> bounties.stream().findFirst());
    }

    @Override
    public CompletableFuture<Boolean> markRefundPending(int bountyId) {
        // Moves only an ACTIVE row, so of two concurrent callers at most one gets true.
        return update("UPDATE {table} SET state = ? WHERE id = ? AND state = ?",
                BountyState.REFUND_PENDING.name(), bountyId, BountyState.ACTIVE.name());
    }

    @Override
    public CompletableFuture<Boolean> deleteActiveBounty(int bountyId) {
        // Deletes only while the bounty is still ACTIVE, reporting false after it has been claimed
        // or refunded.
        return update("DELETE FROM {table} WHERE id = ? AND state = ?", bountyId, BountyState.ACTIVE.name());
    }

    @Override
    public CompletableFuture<Boolean> deleteBounty(int bountyId) {
        // Deletes in any state.
        return update("DELETE FROM {table} WHERE id = ?", bountyId);
    }

    @Override
    public CompletableFuture<Void> restoreBounty(Bounty bounty) {
        // Reinserts the bounty under its own id rather than a new one.
        return insert(BountyRows.toRow(bounty)).thenApply(id -> null);
    }

    @Override
    public CompletableFuture<List<Bounty>> getAllBounties() {
        // TRUE matches every row, in any state.
        return query("TRUE");
    }

    @Override
    public CompletableFuture<List<Bounty>> getBountiesByTarget(UUID targetUuid) {
        return query("state = ? AND target_uuid = ?", BountyState.ACTIVE.name(), targetUuid.toString());
    }

    /** Matched as Bounty.isIssuedBy does. */
    @Override
    public CompletableFuture<List<Bounty>> getBountiesByIssuer(UUID issuerUuid, String issuerName) {
        // With a null issuerUuid, "issuer_uuid = NULL" is never true in SQL, so only rows without
        // a UUID are matched, by name ignoring case.
        return query("state = ? AND (issuer_uuid = ? OR (issuer_uuid IS NULL AND LOWER(issuer_name) = LOWER(?)))",
                BountyState.ACTIVE.name(), issuerUuid == null ? null : issuerUuid.toString(), issuerName);
    }

    @Override
    public CompletableFuture<List<Bounty>> getExpiredBounties(long cutoff) {
        // The cutoff is epoch milliseconds and inclusive.
        return query("state = ? AND expires <= ?", BountyState.ACTIVE.name(), cutoff);
    }

    @Override
    public CompletableFuture<List<Bounty>> getPendingRefunds() {
        return query("state = ?", BountyState.REFUND_PENDING.name());
    }

    @Override
    public CompletableFuture<Void> close() {
        // Closes the pool on a storage thread, then shuts the executor down whether or not closing
        // failed.
        return CompletableFuture.runAsync(dataSource::close, executor).whenComplete((ignored, failure) -> executor.shutdown());
    }
}
