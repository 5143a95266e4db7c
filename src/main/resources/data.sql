merge into um_userinfo key (userinfo_code, tenant_code) values ('u001', 'Member One', '00000000');
merge into um_userinfo key (userinfo_code, tenant_code) values ('u002', 'Member Two', '00000000');
