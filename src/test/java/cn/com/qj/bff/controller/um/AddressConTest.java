/*
 * End-to-end tests that post form requests through MockMvc to the address endpoints against an
 * in-memory H2 database, simulating sign-in by putting a UserSession in the session. The tests
 * share one database, so each uses its own member code and its counts and list positions depend
 * only on its own saves. The helpers build requests and parse the JSON replies, which the tests
 * check through the success flag, dataObj, or the bare bean or list returned.
 */
package cn.com.qj.bff.controller.um;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.springmvc.SpringmvcController;
import cn.com.qj.bff.util.Aes;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Points the datasource at an in-memory H2 database named test.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:test")
@AutoConfigureMockMvc
class AddressConTest {

    @Autowired
    private MockMvc mvc;

    /** 以会员 member 调用 path (null 为未登录), params 为 名, 值, ... */
    private JsonNode call(String member, String path, String... params) throws Exception {
        // Every endpoint is a POST under one base path.
        MockHttpServletRequestBuilder request = post("/web/um/address/" + path);
        // Sign-in is simulated with a UserSession holding only the user code, under the key the
        // base controller reads.
        if (null != member) {
            UserSession userSession = new UserSession();
            userSession.setUserPcode(member);
            request.sessionAttr(SpringmvcController.USER_SESSION, userSession);
        }
        // params are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        String body = mvc.perform(request).andReturn().getResponse().getContentAsString();
        // An empty body parses as JSON null, which refused checks with isNull().
        return new ObjectMapper().readTree(body.isEmpty() ? "null" : body);
    }

    /**
     * A reply without a success field would throw NullPointerException here.
     */
    private boolean success(String member, String path, String... params) throws Exception {
        return call(member, path, params).get("success").asBoolean();
    }

    private String save(String member, String detail) throws Exception {
        // dataObj as text, which the tests use as the new address code.
        return call(member, "saveAddress.json", "addressDetail", detail).get("dataObj").asText();
    }

    private JsonNode list(String member) throws Exception {
        return call(member, "queryAddressBymerberCode.json");
    }

    /**
     * Saves through two endpoints, edits and deletes the first address, then checks that only the
     * second remains; ascending address_id order makes index 0 the first save.
     */
    @Test
    void saveGetUpdateDelete() throws Exception {
        save("m1", "Road 1");
        call("m1", "saveAddressForUser.json", "addressDetail", "Road 2");
        String id = list("m1").get(0).get("addressId").asText();
        assertEquals("Road 1", call("m1", "getAddress.json", "addressId", id).get("addressDetail").asText());
        call("m1", "updateAddress.json", "addressId", id, "addressDetail", "Road 3");
        assertTrue(call("m1", "queryAddressForUser.json", "userinfoCode", "m1").toString().contains("Road 3"));
        call("m1", "deleteAddress.json", "addressId", id);
        assertEquals(1, list("m1").size());
        assertEquals("Road 2", list("m1").get(0).get("addressDetail").asText());
    }

    @Test
    void pageFuzzy() throws Exception {
        // With rows=1 and page=2 the offset is (2-1)*1 = 1, so the page holds one row while total
        // still counts both.
        save("m2", "East Lake");
        save("m2", "West Hill");
        JsonNode page = call("m2", "queryAddressPage.json", "rows", "1", "page", "2");
        assertEquals(2, page.get("total").asInt());
        // Expecting East Lake, the earlier save, on page 2 means this endpoint lists rows in
        // descending address_id order.
        assertEquals("East Lake", page.get("list").get(0).get("addressDetail").asText());
        // Lak matching one row shows the detail is matched by substring.
        assertEquals(1, call("m2", "queryAddressPage.json", "addressDetail", "Lak").get("total").asInt());
    }

    /**
     * Row B moves from state 0 to 1; repeating with old state 0 then fails because the row is now
     * at 1. Setting the default to A then B leaves B as the only default, and an unknown code
     * fails without changing it.
     */
    @Test
    void stateAndDefault() throws Exception {
        String first = save("m3", "A");
        String code = save("m3", "B");
        String id = list("m3").get(1).get("addressId").asText();
        assertTrue(success("m3", "updateAddressState.json", "addressId", id, "dataState", "1", "oldDataState", "0"));
        assertFalse(success("m3", "updateAddressState.json", "addressId", id, "dataState", "2", "oldDataState", "0"));
        assertTrue(success("m3", "updateAddressDefault.json", "addressCode", first));
        assertTrue(success("m3", "updateAddressDefault.json", "addressCode", code));
        assertFalse(success("m3", "updateAddressDefault.json", "addressCode", "nope"));
        assertEquals("B", call("m3", "getDefAddress.json").get("addressDetail").asText());
    }

    /**
     * Decrypts the list endpoint's dataObj with AES/CBC, the key given here and Aes.AES_IV, and
     * checks the plain text holds the saved detail; the test passes only if the application
     * encrypts with that same key and IV.
     */
    @Test
    void encryptedList() throws Exception {
        save("m4", "Secret Road");
        String data = call("m4", "queryAddressBymerberCodeNew.json").get("dataObj").asText();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                new IvParameterSpec(Aes.AES_IV.getBytes()));
        assertTrue(new String(cipher.doFinal(Base64.getDecoder().decode(data))).contains("Secret Road"));
    }

    @Test
    void amAddressLists() throws Exception {
        // amAddressesStr carries a JSON list; dataObj index 1 is the code of the second, work,
        // address.
        String work = call("m5", "saveUserAddressByCode.json", "amAddressesStr",
                "[{\"addressDetail\":\"H\",\"addressType\":\"home\"},{\"addressDetail\":\"W\",\"addressType\":\"work\"}]")
                .get("dataObj").get(1).asText();
        JsonNode works = call("m5", "queryUserAddressByCode.json", "addressType", "work");
        assertEquals(1, works.size());
        assertEquals("W", works.get(0).get("addressDetail").asText());
        String update = "[{\"addressCode\":\"" + work + "\",\"addressDetail\":\"W2\",\"addressType\":\"%s\"}]";
        call("m5", "updateUserAddressByCode.json", "amAddressesStr", String.format(update, "work"));
        assertEquals("W2", call("m5", "queryUserAddressByCode.json", "addressCode", work).get(0).get("addressDetail").asText());
        call("m5", "updateAmUserAddressByCode.json", "amAddressesStr", String.format(update, "flat"));
        // Index 1 expects the updated work row to follow home in address_id order.
        assertEquals("flat", call("m5", "queryAmUserAddressByCode.json").get(1).get("addressType").asText());
        // Deleting by code ignores the type, so the empty type changes nothing; dataObj is the
        // deleted row count, 1.
        assertEquals(1, call("m5", "deleteUserAddressByCode.json", "amAddressesStr", String.format(update, ""))
                .get("dataObj").asInt());
        assertEquals(1, call("m5", "queryAmUserAddressByCode.json").size());
        assertEquals("Member One", call("u001", "getAmUserByCode.json").get("userinfoName").asText());
    }

    /**
     * Member m7 acts on m6's address: each read must come back empty or null and each write must
     * fail, and the final check shows m6's address unchanged. Also covers a request with no
     * session and a malformed JSON list.
     */
    @Test
    void refused() throws Exception {
        assertFalse(success(null, "saveAddress.json", "addressDetail", "X"));
        save("m6", "Mine");
        String id = list("m6").get(0).get("addressId").asText();
        assertTrue(call("m7", "getAddress.json", "addressId", id).isNull());
        assertFalse(success("m7", "updateAddress.json", "addressId", id, "addressDetail", "X"));
        assertFalse(success("m7", "deleteAddress.json", "addressId", id));
        assertFalse(success("m7", "updateAddressState.json", "addressId", id, "dataState", "1", "oldDataState", "0"));
        assertTrue(call("m7", "queryAddressForUser.json", "userinfoCode", "m6").isNull());
        assertEquals(0, call("m7", "queryAddressPage.json", "userCode", "m6").get("total").asInt());
        assertFalse(success("m7", "updateUserAddressByCode.json", "amAddressesStr", "{bad"));
        assertEquals("Mine", list("m6").get(0).get("addressDetail").asText());
    }
}
