/*
 * Stand-in for the shop's Microsoft SQL Server, which can't be had on these machines.
 * It speaks the part of the TDS 7.1 protocol that jTDS 1.3.1 uses with its default URL options
 * (LOGIN7, SQL batch, RPC sp_prepare / sp_execute / sp_executesql) and runs the four stored
 * procedures the app calls on its own tables, seeded from a plain data file (shop-data.txt).
 *
 * Start alone:  java stubs/SqlServerStandIn.java PORT [DATA_FILE] [BIND_ADDRESS]
 * (defaults: stubs/shop-data.txt, 127.0.0.1); the app's settings then take 127.0.0.1:PORT.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SqlServerStandIn {
    private static final int INT = 0x26, NVARCHAR = 0xE7;
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};

    /** The tables, by name; each row is its columns in the order shop-data.txt gives them. */
    private final Map<String, List<String[]>> tables = new HashMap<>();
    private ServerSocket server;

    public SqlServerStandIn(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\\|", -1);
            String[] row = new String[cells.length - 1];
            System.arraycopy(cells, 1, row, 0, row.length);
            table(cells[0]).add(row);
        }
    }

    public static void main(String[] args) throws Exception {
        SqlServerStandIn standIn = new SqlServerStandIn(args.length > 1 ? args[1] : "stubs/shop-data.txt");
        int port = standIn.start(args.length > 2 ? args[2] : "127.0.0.1", Integer.parseInt(args[0]));
        System.out.println("SQL Server stand-in listening on port " + port);
        Thread.currentThread().join();
    }

    /** Listens on host:port (port 0 takes a free one) and returns the port. */
    public int start(String host, int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private synchronized List<String[]> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- connection

    private void serve(Socket socket) {
        Map<Integer, String> prepared = new HashMap<>();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int[] type = new int[1];
                Buffer request = new Buffer(readMessage(in, type));
                Reply reply = new Reply();
                if (type[0] == 0x10) {
                    if (!login(request, reply)) {
                        reply.send(out);
                        return;
                    }
                } else if (type[0] == 0x01) {
                    batch(request.ucs2(request.remaining() / 2), reply);
                } else if (type[0] == 0x03) {
                    rpc(request, prepared, reply);
                } else {
                    // Any other message type, including a PRELOGIN packet, gets only a bare DONE
                    // here, whereas SQL Server answers PRELOGIN with a PRELOGIN response of its
                    // own.
                    reply.done(0xFD, 0, 0, 0);
                }
                reply.send(out);
            }
        } catch (IOException closed) {
            // the client closed the connection
        }
    }

    private static byte[] readMessage(DataInputStream in, int[] type) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int status;
        do {
            byte[] header = new byte[8];
            in.readFully(header);
            type[0] = header[0] & 0xFF;
            status = header[1] & 0xFF;
            byte[] payload = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
            in.readFully(payload);
            message.write(payload, 0, payload.length);
        } while ((status & 0x01) == 0);
        return message.toByteArray();
    }

    /** LOGIN7: the SQL login and a database this server holds, or a refusal as SQL Server gives. */
    private boolean login(Buffer login, Reply reply) {
        String user = login.field(40, false), password = login.field(44, true), database = login.field(68, false);
        boolean known = false;
        for (String[] row : table("login"))
            known |= row[0].equalsIgnoreCase(user) && row[1].equals(password);
        if (!known) {
            reply.error(18456, 14, "Login failed for user '" + user + "'.");
            reply.done(0xFD, 0x02, 0, 0);
            return false;
        }
        if (find(table("database"), 0, database) == null) {
            reply.error(4060, 11, "Cannot open database \"" + database + "\" requested by the login. The login failed.");
            reply.done(0xFD, 0x02, 0, 0);
            return false;
        }
        // Only the database and collation changes are announced after login; SQL Server also
        // reports the packet size it settled on, which this stub never does.
        reply.envChange(1, database);
        reply.collation();
        Buffer ack = new Buffer();
        ack.u8(0x01).u8(0x71).u8(0x00).u8(0x00).u8(0x01).bVarchar("SQL Server stand-in").u8(8).u8(0).u8(0).u8(0);
        reply.u8(0xAD).u16(ack.size()).bytes(ack.toByteArray());
        reply.done(0xFD, 0, 0, 0);
        return true;
    }

    /** The batch jTDS sends after login; it must answer SELECT @@MAX_PRECISION with a row. */
    private void batch(String sql, Reply reply) {
        // Batches are never run here, unlike on SQL Server: a batch that selects @@MAX_PRECISION
        // gets one fixed row holding 38, and every other batch gets an empty DONE with no rows and
        // no error.
        if (sql.toUpperCase().contains("@@MAX_PRECISION")) {
            reply.u8(0x81).u16(1).u16(0).u16(0x0001).u8(0x30).bVarchar("");
            reply.u8(0xD1).u8(38);
            reply.done(0xFD, 0x10, 0xC1, 1);
        } else {
            reply.done(0xFD, 0, 0, 0);
        }
    }

    private void rpc(Buffer request, Map<Integer, String> prepared, Reply reply) {
        request.u16();
        int procId = request.u16();
        request.u16();
        List<String> params = new ArrayList<>();
        while (request.remaining() > 0) params.add(request.param());
        try {
            if (procId == 11) { // sp_prepare: handle (output), definitions, SQL, options
                int handle = prepared.size() + 1;
                prepared.put(handle, params.get(2));
                reply.u8(0x79).i32(0);
                reply.u8(0xAC).u16(0).bVarchar("").u8(0x01).u16(0).u16(0x0001).u8(INT).u8(4).u8(4).i32(handle);
                reply.done(0xFE, 0, 0, 0);
            } else if (procId == 12) { // sp_execute: handle, values
                exec(prepared.get(Integer.valueOf(params.get(0))), params.subList(1, params.size()), reply);
            } else if (procId == 10) { // sp_executesql: SQL, definitions, values
                exec(params.get(0), params.subList(2, params.size()), reply);
            } else {
                // Any other procedure id gets an empty DONE and nothing is run, whereas SQL Server
                // would carry out the call or report an error.
                reply.done(0xFE, 0, 0, 0);
            }
        } catch (RuntimeException ex) {
            // Every failure is reported as error 50000 at severity 16, carrying the exception's
            // message, whatever the cause; SQL Server gives its own error numbers instead, for
            // example when a stored procedure does not exist.
            reply.error(50000, 16, String.valueOf(ex.getMessage()));
            reply.done(0xFE, 0x02, 0, 0);
        }
    }

    // ---------------------------------------------------------------- the stored procedures

    /** Runs "exec dbs.NAME arg, ..." where each arg is a 'literal' or @Pn, the n-th value. */
    private void exec(String sql, List<String> values, Reply reply) {
        String text = sql.trim();
        // Only a single EXEC of one of the procedures listed below is understood; any other SQL
        // text, such as a plain SELECT, is refused with an error instead of being run.
        if (!text.toLowerCase().startsWith("exec ")) throw new IllegalArgumentException("Unsupported statement: " + sql);
        text = text.substring(5).trim();
        int space = text.indexOf(' ');
        String proc = space < 0 ? text : text.substring(0, space);
        List<String> args = new ArrayList<>();
        for (String arg : (space < 0 ? "" : text.substring(space)).split(",")) {
            arg = arg.trim();
            if (arg.startsWith("@P")) args.add(values.get(Integer.parseInt(arg.substring(2))));
            else if (arg.startsWith("'") && arg.endsWith("'") && arg.length() > 1) args.add(arg.substring(1, arg.length() - 1));
            else if (!arg.isEmpty()) throw new IllegalArgumentException("Unsupported argument: " + arg);
        }
        Rows result;
        synchronized (this) {
            switch (proc.toLowerCase() + " " + args.get(args.size() - 2).toUpperCase()) {
                case "dbs.spinflogin4mob BEG": result = userByLogin(args.get(0)); break;
                case "dbs.spinflogin4mob SEL": result = sectionsOfUser(args.get(0)); break;
                case "dbs.spmobilecounthdr SEL": result = countsOfDay(args.get(1), args.get(5)); break;
                case "dbs.spmobilecounthdr INS": result = addCount(args); break;
                case "dbs.spmobilecounthdr DEL": result = removeCount(args.get(0), args.get(5)); break;
                case "dbs.spmobilecountdtl SEL": result = countedItems(args.get(1)); break;
                case "dbs.spmobilecountdtl INS": result = addCountedItem(args.get(1), args.get(2), args.get(3)); break;
                case "dbs.spmobilegetitem GET": result = itemInCount(args.get(0), args.get(1)); break;
                case "dbs.spmobilegetitem SEL": result = itemInSections(args.get(1)); break;
                default: throw new IllegalArgumentException("Could not find stored procedure '" + proc + "'.");
            }
        }
        result.write(reply);
        reply.u8(0x79).i32(0);
        reply.done(0xFE, 0, 0, 0);
    }

    private Rows userByLogin(String userId) {
        Rows rows = new Rows("TCUSERID", "TCUSERRECID", "TCUSERPASSWORD", "TCLOCATIONRECID");
        for (String[] user : table("user"))
            if (user[0].equalsIgnoreCase(userId)) rows.add(user[0], user[1], user[2], user[3]);
        return rows;
    }

    private Rows sectionsOfUser(String userRecId) {
        Rows rows = new Rows("TCSectionRecID", "TCSectionName");
        for (String[] counter : table("counter"))
            if (counter[0].equals(userRecId)) rows.add(counter[1], find(table("section"), 0, counter[1])[1]);
        return rows;
    }

    /** A count's items to count are those stocked in its section; counted, those with a line. */
    private Rows countsOfDay(String date, String userRecId) {
        Rows rows = new Rows("TCRecID", "TCDateID", "TCSectionRecID", "TCDescription", "TCColorID", "#TCCounting", "#TCDoCount");
        for (String[] count : table("count")) {
            if (!count[1].equals(date) || !count[5].equals(userRecId)) continue;
            int toCount = 0;
            for (String[] stock : table("stock")) if (stock[1].equals(count[2])) toCount++;
            rows.add(count[0], count[1], count[2], count[3], count[4],
                    String.valueOf(linesByItem(count[0]).size()), String.valueOf(toCount));
        }
        return rows;
    }

    private Rows addCount(List<String> args) {
        int recId = 1;
        for (String[] count : table("count")) recId = Math.max(recId, Integer.parseInt(count[0]) + 1);
        table("count").add(new String[]{String.valueOf(recId), args.get(1), args.get(2), args.get(3), args.get(4), args.get(5)});
        return Rows.updated(1);
    }

    private Rows removeCount(String recId, String userRecId) {
        int removed = 0;
        for (String[] count : new ArrayList<>(table("count"))) {
            if (count[0].equals(recId) && count[5].equals(userRecId)) {
                table("count").remove(count);
                table("line").removeIf(line -> line[0].equals(recId));
                removed++;
            }
        }
        return Rows.updated(removed);
    }

    private Rows countedItems(String countRecId) {
        Rows rows = new Rows("TCITEMID", "TCITEMNAME", "TCQUANTITY", "TCACTIONDATE");
        for (String[] item : linesByItem(countRecId).values())
            rows.add(item[1], item[2], item[3], item[4]);
        return rows;
    }

    /** An unknown barcode is kept under itself, with no name. */
    private Rows addCountedItem(String countRecId, String barcode, String quantity) {
        String[] item = find(table("item"), 2, barcode);
        table("line").add(new String[]{countRecId, item == null ? barcode : item[1], item == null ? null : item[3],
                new BigDecimal(quantity).stripTrailingZeros().toPlainString(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
        return Rows.updated(1);
    }

    private static final String[] ITEM_COLUMNS =
            {"TCITEMRECID", "TCITEMID", "TCITEMNAME", "TCPRICE", "TCMEASURERECID", "TCWQUANTITY", "TCC2"};

    private Rows itemInCount(String countRecId, String barcode) {
        Rows rows = new Rows(ITEM_COLUMNS).and("TCCALCULATED");
        String[] item = find(table("item"), 2, barcode), count = find(table("count"), 0, countRecId);
        if (item == null || count == null) return rows;
        String[] counted = linesByItem(countRecId).get(item[1]);
        rows.add(item[0], item[1], item[3], item[4], item[5], stock(item[0], null).toPlainString(),
                stock(item[0], count[2]).toPlainString(), counted == null ? "0" : counted[3]);
        return rows;
    }

    private Rows itemInSections(String barcode) {
        Rows rows = new Rows(ITEM_COLUMNS).and("TCSECTIONNAME");
        String[] item = find(table("item"), 2, barcode);
        if (item == null) return rows;
        for (String[] stock : table("stock")) {
            if (!stock[0].equals(item[0])) continue;
            rows.add(item[0], item[1], item[3], item[4], item[5], stock(item[0], null).toPlainString(),
                    stock[2], find(table("section"), 0, stock[1])[1]);
        }
        return rows;
    }

    /** An item's stock in one section, or in all of them when section is null. */
    private BigDecimal stock(String itemRecId, String section) {
        BigDecimal total = BigDecimal.ZERO;
        for (String[] stock : table("stock"))
            if (stock[0].equals(itemRecId) && (section == null || stock[1].equals(section))) total = total.add(new BigDecimal(stock[2]));
        return total;
    }

    /** A count's lines summed per item: count, item id, name, total quantity, last action date. */
    private Map<String, String[]> linesByItem(String countRecId) {
        Map<String, String[]> items = new LinkedHashMap<>();
        for (String[] line : table("line")) {
            if (!line[0].equals(countRecId)) continue;
            String[] item = items.get(line[1]);
            if (item == null) items.put(line[1], line.clone());
            else {
                item[3] = new BigDecimal(item[3]).add(new BigDecimal(line[3])).stripTrailingZeros().toPlainString();
                item[4] = line[4];
            }
        }
        return items;
    }

    private static String[] find(List<String[]> table, int column, String value) {
        for (String[] row : table) if (row[column].equals(value)) return row;
        return null;
    }

    // ---------------------------------------------------------------- TDS encoding

    /** A result set (a "#" before a column's name makes it an int column), or an update count. */
    private static class Rows {
        final List<String> columns = new ArrayList<>();
        final List<String[]> rows = new ArrayList<>();
        int updated = -1;

        Rows(String... columns) {
            this.columns.addAll(List.of(columns));
        }

        Rows and(String column) {
            columns.add(column);
            return this;
        }

        static Rows updated(int count) {
            Rows rows = new Rows();
            rows.updated = count;
            return rows;
        }

        void add(String... row) {
            rows.add(row);
        }

        void write(Reply reply) {
            if (updated >= 0) {
                reply.done(0xFF, 0x11, 0xC3, updated);
                return;
            }
            reply.u8(0x81).u16(columns.size());
            for (String column : columns) {
                reply.u16(0).u16(0x0001);
                if (column.startsWith("#")) reply.u8(INT).u8(4).bVarchar(column.substring(1));
                else reply.u8(NVARCHAR).u16(8000).bytes(COLLATION).bVarchar(column);
            }
            for (String[] row : rows) {
                reply.u8(0xD1);
                for (int i = 0; i < row.length; i++) {
                    if (columns.get(i).startsWith("#")) reply.u8(4).i32(Integer.parseInt(row[i]));
                    else if (row[i] == null) reply.u16(0xFFFF);
                    else reply.u16(row[i].length() * 2).ucs2(row[i]);
                }
            }
            reply.done(0xFF, 0x11, 0xC1, rows.size());
        }
    }

    /** A little-endian byte buffer, read from a request or written into a reply. */
    private static class Buffer extends ByteArrayOutputStream {
        private final byte[] data;
        private int pos;

        Buffer() {
            data = null;
        }

        Buffer(byte[] data) {
            this.data = data;
        }

        int remaining() {
            return data.length - pos;
        }

        int u8() {
            return data[pos++] & 0xFF;
        }

        int u16() {
            return u8() | u8() << 8;
        }

        String ucs2(int chars) {
            String text = new String(data, pos, chars * 2, StandardCharsets.UTF_16LE);
            pos += chars * 2;
            return text;
        }

        /** A LOGIN7 string: its (offset, length) pair sits at the given place. */
        String field(int at, boolean password) {
            int offset = (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8, chars = (data[at + 2] & 0xFF) | (data[at + 3] & 0xFF) << 8;
            byte[] text = new byte[chars * 2];
            for (int i = 0; i < text.length; i++) {
                int b = data[offset + i] & 0xFF;
                if (password) b = ((b ^ 0xA5) << 4 | (b ^ 0xA5) >> 4) & 0xFF;
                text[i] = (byte) b;
            }
            return new String(text, StandardCharsets.UTF_16LE);
        }

        /** One RPC parameter's value as text: int or nvarchar (null for NULL). */
        String param() {
            ucs2(u8());
            u8();
            int type = u8();
            if (type == INT) {
                u8();
                int length = u8();
                int value = 0;
                for (int i = 0; i < length; i++) value |= u8() << (8 * i);
                return length == 0 ? null : String.valueOf(value);
            }
            if (type != NVARCHAR) throw new IllegalArgumentException("Unsupported parameter type " + type);
            u16();
            pos += 5;
            int length = u16();
            return length == 0xFFFF ? null : ucs2(length / 2);
        }

        Buffer u8(int b) {
            write(b);
            return this;
        }

        Buffer u16(int v) {
            return u8(v & 0xFF).u8(v >> 8 & 0xFF);
        }

        Buffer i32(int v) {
            return u16(v & 0xFFFF).u16(v >>> 16);
        }

        Buffer bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }

        Buffer ucs2(String text) {
            return bytes(text.getBytes(StandardCharsets.UTF_16LE));
        }

        Buffer bVarchar(String text) {
            return u8(text.length()).ucs2(text);
        }
    }

    private static class Reply extends Buffer {
        void done(int token, int status, int command, int count) {
            u8(token).u16(status).u16(command).i32(count);
        }

        void error(int number, int severity, String message) {
            Buffer body = new Buffer();
            body.i32(number).u8(1).u8(severity).u16(message.length()).ucs2(message).bVarchar("STANDIN").bVarchar("").u16(1);
            u8(0xAA).u16(body.size()).bytes(body.toByteArray());
        }

        void envChange(int type, String value) {
            Buffer body = new Buffer();
            body.u8(type).bVarchar(value).bVarchar("");
            u8(0xE3).u16(body.size()).bytes(body.toByteArray());
        }

        void collation() {
            u8(0xE3).u16(8).u8(7).u8(5).bytes(COLLATION).u8(0);
        }

        /** Sends the reply as packets of type 4; the last one has status 1. */
        void send(OutputStream out) throws IOException {
            byte[] all = toByteArray();
            int pos = 0;
            do {
                // Packets are at most 4096 bytes here, counting the 8-byte header, whatever packet
                // size the client asked for in LOGIN7; SQL Server uses the size the login settled
                // on.
                int length = Math.min(4088, all.length - pos);
                boolean last = pos + length == all.length;
                out.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8), 0, 0, 1, 0});
                out.write(all, pos, length);
                pos += length;
            } while (pos < all.length);
            out.flush();
        }
    }
}
