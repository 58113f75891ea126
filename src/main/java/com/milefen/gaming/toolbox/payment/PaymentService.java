/*
 * Runs PaymentApi calls on a single background thread and delivers the results to caller callbacks
 * on the main thread. Each public method wraps its arguments in a task and queues it on the
 * executor. The task makes the blocking API call and posts exactly one of onSuccess, or onFailure,
 * to the main looper. A response code of 0 counts as success, any other code is wrapped in a
 * GalnovioException, and a thrown exception is passed on as it is. Callers share one instance
 * through getInstance.
 */
package com.milefen.gaming.toolbox.payment;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ResponseData;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PaymentService {
    static {
        new Logger(PaymentService.class.getSimpleName());
    }
    public static String channelCode = "A001";
    private final Handler mainHandler;
    private final PaymentApi api;
    private static PaymentService instance;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * With one core thread, one maximum thread and an unbounded queue, tasks run one at a time in
     * submission order, and execute() does not reject work while the pool is running.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);

    public PaymentService(Context context){
        // Built from the context's main looper, so every callback posted here runs on the UI
        // thread whatever thread queued the task.
        mainHandler = new Handler(context.getMainLooper());
        api = new PaymentApi(context);
    }

    public synchronized static PaymentService getInstance(Context context) { // better to pass android.app.Application context to it
        // Only the first caller's context is kept; later calls return the same instance and ignore
        // their argument.
        if (instance == null) {
            instance = new PaymentService(context);
        }
        return instance;
    }

    /**
     * Exactly one of the two methods is called per query, always on the main thread.
     */
    public interface ProductListCallback {
        void onSuccess(List<CommonResponseDataProduct> productList);
        void onFailure(Exception exception);
    }
    /**
     * Loads the item list on the executor thread and posts exactly one callback to the main
     * thread. Code 0 is success, any other code becomes a GalnovioException, and thrown exceptions go
     * to onFailure.
     */
    public class ProductListTask implements Runnable {
        public ProductListCallback callback;

        public ProductListTask(ProductListCallback callback) {
            this.callback = callback;
        }

        private void dispatchSuccess(ApiResponse apiResponse) {
            // Relies on data being parsed as CommonResponseDataProduct, which PaymentApi does when
            // the reply's data is not a bare number.
            callback.onSuccess(apiResponse.getData().getAllItems());
        }

        private void dispatchException(Exception exception) {
            callback.onFailure(exception);
        }

        private void dispatchFailure(ApiResponse apiResponse) {
            Exception exception = new GalnovioException(apiResponse);
            callback.onFailure(exception);
        }

        @Override
        public void run() {
            try {
                // A missing login shows up here as a GalnovioException thrown by listItems, and it
                // reaches onFailure through the catch below.
                ApiResponse apiResponse = api.listItems();
                if (apiResponse.getCode() == 0) {
                    // 请求成功
                    mainHandler.post(() -> dispatchSuccess(apiResponse));
                } else {
                    // 请求返回失败
                    mainHandler.post(() -> dispatchFailure(apiResponse));
                }
            } catch (Exception e) {
                // 请求发生问题
                mainHandler.post(() -> dispatchException(e));
            }

        }
    }
    public void queryProducts(ProductListCallback callback) {
        // Returns at once; the result arrives later through the callback on the main thread.
        executor.execute(new ProductListTask(callback));
    }


    public interface CreateOrderCallback {
        void onSuccess(ResponseData createOrderResponse);
        void onFailure(Exception exception);
    }
    /**
     * Creates an order off the main thread and reports through CreateOrderCallback, with the same
     * success and failure rules as the product list task.
     */
    public class CreateOrderTask implements Runnable {
        public CreateOrderCallback callback;
        private Integer productId;
        private String payChannel;

        public CreateOrderTask(Integer productId, String payChannel, CreateOrderCallback callback) {
            this.callback = callback;
            this.productId = productId;
            this.payChannel = payChannel;
        }

        private void dispatchSuccess(ApiResponse apiResponse) {
            callback.onSuccess(apiResponse.getData());
        }

        private void dispatchException(Exception exception) {
            callback.onFailure(exception);
        }

        private void dispatchFailure(ApiResponse apiResponse) {
            Exception exception = new GalnovioException(apiResponse);
            callback.onFailure(exception);
        }

        @Override
        public void run() {
            try {
                // The pay channel string is passed to PaymentApi.createOrder as its percent
                // argument, which does no login check.
                ApiResponse apiResponse = api.createOrder(productId, payChannel);
                if (apiResponse.getCode() == 0) {
                    // 请求成功
                    mainHandler.post(() -> dispatchSuccess(apiResponse));
                } else {
                    // 请求返回失败
                    mainHandler.post(() -> dispatchFailure(apiResponse));
                }
            } catch (Exception e) {
                // 请求发生问题
                mainHandler.post(() -> dispatchException(e));
            }

        }
    }
    public void createOrder(Integer productId, String payChannel, CreateOrderCallback callback) {
        executor.execute(new CreateOrderTask(productId, payChannel, callback));
    }


    public interface OrderCheckCallback {
        void onSuccess(ResponseData orderCheckResponse);
        void onFailure(Exception exception);
    }
    /**
     * Queries an order's status by number off the main thread and posts one callback with the
     * response data or a failure.
     */
    public class OrderCheckTask implements Runnable {
        private OrderCheckCallback callback;
        private String orderNo;

        public OrderCheckTask(String orderNo, OrderCheckCallback callback) {
            this.callback = callback;
            this.orderNo = orderNo;
        }

        private void dispatchSuccess(ApiResponse apiResponse) {
            callback.onSuccess(apiResponse.getData());
        }

        private void dispatchException(Exception exception) {
            callback.onFailure(exception);
        }

        private void dispatchFailure(ApiResponse apiResponse) {
            Exception exception = new GalnovioException(apiResponse);
            callback.onFailure(exception);
        }

        @Override
        public void run() {
            try {
                // checkOrder needs no login, so failures here come only from the network, the
                // parsing or a non-zero code.
                ApiResponse apiResponse = api.checkOrder(orderNo);
                if (apiResponse.getCode() == 0) {
                    // 请求成功
                    mainHandler.post(() -> dispatchSuccess(apiResponse));
                } else {
                    // 请求返回失败
                    mainHandler.post(() -> dispatchFailure(apiResponse));
                }
            } catch (Exception e) {
                // 请求发生问题
                mainHandler.post(() -> dispatchException(e));
            }

        }
    }
    public void checkOrder(String orderNo, OrderCheckCallback callback) {
        executor.execute(new OrderCheckTask(orderNo, callback));
    }
}
