package com.Brivovo.moudle;

/**
 * PayPal 确认信息 {"response":{"id":...}}, 转成 JSON 后放在 paypalConfirmation 参数里
 */
public class PayPalIDEntity {
    private PayID response;

    public void setResponse(PayID response) {
        this.response = response;
    }

    public static class PayID {
        private String id;//PayPal 付款 id

        public void setId(String id) {
            this.id = id;
        }
    }
}
