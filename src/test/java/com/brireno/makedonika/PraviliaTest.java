package com.brireno.makedonika;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import mk.com.semos.makedonikan.objekti.UnPackZip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the books and the service calls rest on. */
public class PraviliaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File spakuvana(String ime) throws Exception {
        File kniga = tmp.newFolder(ime);
        new File(kniga, "META-INF").mkdir();
        Files.write(new File(kniga, "META-INF/container.xml").toPath(), "<container/>".getBytes());
        Files.write(new File(kniga, "mimetype").toPath(), "application/epub+zip".getBytes());
        File zip = new File(tmp.getRoot(), ime + ".zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        new UnPackZip().zipDir(kniga.getPath() + "/", zos);
        zos.close();
        return zip;
    }

    @Test
    public void bookEncryptedWithItsKeyDecryptsAndUnzipsBack() throws Exception {
        VBSecure secure = new VBSecure();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", secure.MD5("abc"));
        String kluc = secure.MD5("ana@primer.mk3");
        File zip = spakuvana("kniga");
        File sifrirana = new File(tmp.getRoot(), "e_3.zip");
        secure.EncryptFileAes(zip.getPath(), sifrirana.getPath(), kluc);
        assertFalse(java.util.Arrays.equals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(sifrirana.toPath())));

        File desifrirana = new File(tmp.getRoot(), "e_3.zip.zip");
        secure.DecryptFileAes(sifrirana.getPath(), desifrirana.getPath(), kluc);
        File papka = tmp.newFolder("app_kniga");
        assertTrue(new UnPackZip().unzip(desifrirana.getPath(), papka.getPath() + "/"));
        assertEquals("<container/>", new String(Files.readAllBytes(new File(papka, "META-INF/container.xml").toPath())));
        assertTrue(new File(papka, "mimetype").exists());
    }

    @Test
    public void wrongKeyLeavesNothingToUnzip() throws Exception {
        VBSecure secure = new VBSecure();
        File sifrirana = new File(tmp.getRoot(), "e_3.zip");
        secure.EncryptFileAes(spakuvana("kniga").getPath(), sifrirana.getPath(), secure.MD5("ana@primer.mk3"));

        File desifrirana = new File(tmp.getRoot(), "e_3.zip.zip");
        secure.DecryptFileAes(sifrirana.getPath(), desifrirana.getPath(), secure.MD5("drug@primer.mk3"));
        assertFalse(desifrirana.exists());
        assertFalse(new UnPackZip().unzip(desifrirana.getPath(), tmp.newFolder("app_kniga").getPath() + "/"));
    }

    @Test
    public void unreachableServiceGivesAnErrorResponseWithNoNulls() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        UModuleRequest req = new UModuleRequest();
        req.metod = "GetKnigi";
        UModuleResponse res = new Pomosna().GetPodatoci2(req);
        assertEquals("ERROR", res.status);
        assertTrue(res.message.length() > 0);
        assertEquals("", res.podatoci);
        assertEquals("", res.data);
    }
}
