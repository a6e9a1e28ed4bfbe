/*
 * Exercises UrlConnect's request handling against the server. Before each test, setUp registers a
 * fresh member under a random 139 mobile with a known password. The tests log in with that member
 * through a single call, and through a grouped call whose results come back in request order. They
 * also check that failing calls surface the server's code and message as a MobileError, and that a
 * password and name full of form-significant characters survive registration and login unchanged.
 */
package com.zenmedor.yaodazi.base.httpConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.entity.HttpResult;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.VersionDetail;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;

/**
 * The transport rules every job rests on, through the app's own UrlConnect against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlConnectTest {

	private String mobile;

	@Before
	public void setUp() throws MobileError {
		TestSupport.reset();
		// The cast gives 0 to 89999998, so the suffix runs from 10000000 to 99999998: always eight
		// digits, making an eleven-digit mobile that is very unlikely to be taken already.
		mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
		RegisterForm form = new RegisterForm();
		form.setMobile(mobile);
		form.setPassWord("abcd12");
		form.setUserName("小王");
		UrlConnect.register(form);
	}

	@Test
	public void singleCallReturnsTheServersMember() throws MobileError {
		Member member = UrlConnect.login(loginForm("abcd12"));
		assertEquals("小王", member.getUserName());
		assertTrue(member.getId() > 0);
	}

	@Test
	public void groupCallIsReadInOrder() throws MobileError {
		ArrayList<Object> forms = new ArrayList<Object>();
		// The group is read by position: index 0 is the version request and index 1 is the login,
		// and the results come back at the same indexes.
		forms.add("android_index");
		forms.add(loginForm("abcd12"));
		ArrayList<HttpResult> results = UrlConnect.getVersionAndLogin(forms);
		assertEquals("1.0", ((VersionDetail) results.get(0).getContent()).getVersion());
		assertEquals("小王", ((Member) results.get(1).getContent()).getUserName());
	}

	@Test
	public void failedCallRaisesTheServersCodeAndMessage() {
		try {
			UrlConnect.login(loginForm("wrong1"));
			fail("a wrong password must fail");
		} catch (MobileError e) {
			assertEquals("E01", e.getCode());
			assertTrue(e.getMessage().length() > 0);
		}
		// Registering the mobile from setUp a second time must fail with the server's duplicate
		// message.
		RegisterForm again = new RegisterForm();
		again.setMobile(mobile);
		again.setPassWord("abcd12");
		again.setUserName("小李");
		try {
			UrlConnect.register(again);
			fail("a taken mobile must fail");
		} catch (MobileError e) {
			assertEquals("该手机号已注册", e.getMessage());
		}
	}

	@Test
	public void formCharactersInTextArriveWhole() throws MobileError {
		// A fresh 138 mobile keeps this registration from clashing with the one setUp made.
		mobile = "138" + (10000000 + (int) (Math.random() * 89999999));
		RegisterForm form = new RegisterForm();
		form.setMobile(mobile);
		// The characters +, &, = and % all carry meaning in form encoding; the login only returns
		// the same name if both fields were escaped rather than split or decoded.
		form.setPassWord("a+b&c=1%");
		form.setUserName("老王 & 小李 100%");
		UrlConnect.register(form);
		assertEquals("老王 & 小李 100%", UrlConnect.login(loginForm("a+b&c=1%")).getUserName());
	}

	private LoginForm loginForm(String pwd) {
		LoginForm form = new LoginForm();
		form.setMobile(mobile);
		form.setPassWord(pwd);
		return form;
	}
}
