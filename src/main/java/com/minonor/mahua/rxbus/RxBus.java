/*
 * Publishes Events on one process-wide subject and lets lifecycle-aware screens subscribe to a
 * single event code. Senders call send on the singleton from any thread. A SubscriberBuilder,
 * obtained from with, collects a code, handlers and an end event; a create method then routes the
 * subject through an RxLifecycle binding, a code filter and the main thread before subscribing.
 * Only that binding ends the subscription.
 */
package com.minonor.mahua.rxbus;

import android.support.annotation.NonNull;

import com.minonor.mahua.rxbus.Events.EventCode;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Simple EventBus
 */

public class RxBus {

    private RxBus() {
    }

    private static RxBus rxBus;

    /**
     * Created lazily. The second null check inside the lock stops two threads that both passed the
     * first check from building two instances.
     */
    public static RxBus getInstance() {
        if (rxBus == null) {
            synchronized (RxBus.class) {
                if (rxBus == null) {
                    rxBus = new RxBus();
                }
            }
        }
        return rxBus;
    }

    public static SubscriberBuilder with(@NonNull LifecycleProvider<?> provider) {
        return new SubscriberBuilder(provider);
    }

    public static class SubscriberBuilder {
        private LifecycleProvider<FragmentEvent> mFragmentProvider;

        private LifecycleProvider<ActivityEvent> mActivityProvider;

        private ActivityEvent mActivityEndEvent;
        private FragmentEvent mFragmentEndEvent;

        /**
         * Defaults to 0 when setEvent is never called, so only events whose code is 0 pass the
         * filter.
         */
        private int event;

        private Action1<? super Events<?>> onNext;

        private Action1<Throwable> onError;

        /**
         * Only RxAppCompatActivity and RxFragment providers are recognised. Any other provider
         * leaves both fields null, and _create then subscribes nothing.
         */
        public SubscriberBuilder(@NonNull LifecycleProvider<?> provider) {
            if (provider instanceof RxAppCompatActivity)
                this.mActivityProvider = (LifecycleProvider<ActivityEvent>) provider;
            else if (provider instanceof RxFragment)
                this.mFragmentProvider = (LifecycleProvider<FragmentEvent>) provider;
        }

        public SubscriberBuilder setEvent(@EventCode int event) {
            this.event = event;

            return this;
        }

        public SubscriberBuilder onNext(Action1<? super Events<?>> onNext) {
            this.onNext = onNext;

            return this;
        }

        public SubscriberBuilder onError(Action1<Throwable> onError) {
            this.onError = onError;

            return this;
        }

        public void create() {
            this.mActivityEndEvent = ActivityEvent.DESTROY;
            this.mFragmentEndEvent = FragmentEvent.DESTROY;

            _create();
        }

        /**
         * With no end event, bindToLifecycle ends the subscription at the lifecycle event that
         * mirrors the one that was current when it subscribed.
         */
        public void createBindLC() {
            this.mActivityEndEvent = null;
            this.mFragmentEndEvent = null;

            _create();
        }

        /**
         * Sets only the activity end event. For a fragment provider, the fragment end event keeps
         * its last value, which is null on a new builder and therefore means bindToLifecycle.
         */
        public void create(ActivityEvent event) {
            this.mActivityEndEvent = event;

            _create();
        }

        public void create(FragmentEvent event) {
            this.mFragmentEndEvent = event;

            _create();
        }

        /**
         * Handlers run on the main thread whatever thread called send. Without an onError, errors
         * are printed, and under the Rx contract an error, including one thrown by onNext, ends
         * the subscription. The public create methods return void, so ending the subscription is
         * left to the lifecycle binding.
         */
        private Subscription _create() {
            if (mActivityProvider != null) {
                return RxBus.getInstance().toObservable()
                        .compose(mActivityEndEvent == null ? mActivityProvider.bindToLifecycle()
                                : mActivityProvider.bindUntilEvent(mActivityEndEvent))
                        .filter(new Func1<Events<?>, Boolean>() {
                            @Override
                            public Boolean call(Events<?> o) {
                                return o.code == event;
                            }

                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(onNext, onError == null ? new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        } : onError);
            }
            else if (mFragmentProvider != null) {
                return RxBus.getInstance().toObservable()
                        .compose(mFragmentEndEvent == null ? mFragmentProvider.bindToLifecycle()
                                : mFragmentProvider.bindUntilEvent(mFragmentEndEvent))
                        .filter(new Func1<Events<?>, Boolean>() {
                            @Override
                            public Boolean call(Events<?> o) {
                                return o.code == event;
                            }

                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(onNext, onError == null ? new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        } : onError);
            }
            else
                return null;
        }
    }

    /**
     * SerializedSubject lets send be called from several threads at once. The inner PublishSubject
     * replays nothing, so subscribers see only events sent after they subscribe.
     */
    private final Subject<Events<?>, Events<?>> _bus = new SerializedSubject<>(PublishSubject.<Events<?>>create());

    public void send(Events<?> events) {
        _bus.onNext(events);
    }

    /**
     * Sends an event with this code and null content.
     */
    public void send(@EventCode int code) {
        Events<?> event = new Events<Object>();
        event.code = code;
        send(event);
    }
    public void send(@EventCode int code, Object bundle) {
        Events<Object> event = new Events<Object>();
        event.code = code;
        event.content =bundle;
        send(event);
    }

    public Observable<Events<?>> toObservable() {
        return _bus;
    }
}
