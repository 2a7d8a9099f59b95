/*
 * Maps CarrierDetector.operatorType to the channel code that AnalyticsHelper.pay sends: types 0, 1
 * and 2 give 5, 6 and 7, and any other value gives -1.
 */
package mm.activation;

import operator.CarrierDetector;

final class ChannelCodes {
    static int getChannelCode() {
        int result;
        switch (CarrierDetector.operatorType) {
            case 0: {
                result = 5;
                break;
            }
            case 1: {
                result = 6;
                break;
            }
            case 2: {
                result = 7;
                break;
            }
            default: {
                result = -1;
                break;
            }
        }
        return result;
    }
}
