package com.zenvitor.standin;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Stand-in part: the connection test's requests. Latency (the session server's
 * /api/Testing/v1/TestLatency, the central server's /api/CheckSpeed/TestLatency, the chat relay's
 * method testlatency) answers an empty body; speed (TestSpeed, testspeed) answers the payload it
 * was sent. /api/Testing/v1/TestFile?fileType=small|big answers the address of a test file of
 * 100 Kb or 1 Mb, random bytes kept by {@link FilesApi}, with its MD5 as lower-case hex without
 * leading zeros ("url", "hash").
 */
public final class TestingApi implements Part {
    private final StandIn standIn;

    TestingApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        String method = ex.path.endsWith("/v4/apis/index.php") ? ex.params.get("method") : ex.path;
        if (method == null)
            return false;
        switch (method) {
            case "/api/Testing/v1/TestLatency":
            case "/api/CheckSpeed/TestLatency":
            case "testlatency":
                ex.text("");
                return true;
            case "/api/Testing/v1/TestSpeed":
            case "/api/CheckSpeed/TestSpeed":
            case "testspeed":
                ex.reply = ex.body;
                ex.contentType = "application/octet-stream";
                return true;
            case "/api/Testing/v1/TestFile":
                String path = "small".equals(ex.param("fileType")) ? file("/testing/small.bin", 100 * 1024) : file("/testing/big.bin", 1024 * 1024);
                ex.json(Json.map("url", standIn.url() + path, "hash", hash(standIn.files.get(path))));
                return true;
            default:
                return false;
        }
    }

    /** The path of the test file, made of random bytes the first time it is asked for. */
    private synchronized String file(String path, int size) {
        if (standIn.files.get(path) == null) {
            byte[] bytes = new byte[size];
            new Random().nextBytes(bytes);
            standIn.files.put(path, bytes);
        }
        return path;
    }

    private static String hash(byte[] bytes) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
