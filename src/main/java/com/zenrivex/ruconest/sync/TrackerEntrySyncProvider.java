/*
 * Synchronizes locally stored daily tracker entries and their images with the remote API in one
 * ordered pass. update runs seven steps in order. Local deletions go out first, then new and
 * changed entries are posted or put, then image deletions and uploads. Only then does the pull
 * compare the server list against a database that already holds local edits. The pull inserts or
 * overwrites entries whose remote timestamp is newer, reconciles photo metadata by uid, and
 * removes local entries with a uid the server no longer lists. An error that reaches the chain
 * stops the later steps and is passed to the error callback.
 */
package com.zenrivex.ruconest.sync;

import android.util.Base64;
import android.util.Log;

import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.PhotoConverter;
import com.zenrivex.ruconest.data.persistence.TrackerEntryConverter;
import com.zenrivex.ruconest.data.persistence.entities.TrackerEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.APIPhotoConverter;
import com.zenrivex.ruconest.remote.APITrackerEntryConverter;
import com.zenrivex.ruconest.remote.IAPIErrorCallback;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.remote.errorhandler.APIPostDailyTrackerPhotoErrorHandler;
import com.zenrivex.ruconest.remote.errorhandler.PostMyDailyTrackerErrorHandler;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.APIDailyTrackerEntry;
import com.zenrivex.ruconest.remote.model.APIDailyTrackerSummary;
import com.zenrivex.ruconest.remote.model.APIPhoto;
import com.zenrivex.ruconest.remote.model.response.APIDailyTrackerPhotoResponse;
import com.zenrivex.ruconest.remote.model.response.APIPostDailyTrackerPhotoRequest;
import com.zenrivex.ruconest.remote.model.response.APIPostDailyTrackerPhotoResponse;
import com.zenrivex.ruconest.util.DateTimeConverter;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class TrackerEntrySyncProvider implements ISyncProvider
{
	private static final String TAG = "TrackerEntrySyncProvider";
	private final IRemoteApiClient _api;
	private final AppDatabase _db;
	private final IAPIErrorCallback _errorCallback;

	TrackerEntrySyncProvider(final IRemoteApiClient api, final AppDatabase db, final IAPIErrorCallback errorCallback)
	{
		_api = api;
		_db = db;
		_errorCallback = errorCallback;
	}

	/**
	 * Each step is built when update is called, but andThen subscribes to the next one only after
	 * the previous one completes. Reordering the steps would change what the pull sees, for
	 * example entries not yet pushed.
	 */
	@Override
	public Completable update()
	{
		return deleteRemoteEntries()
				.andThen(pushNewEntries())
				.andThen(pushDirtyEntries())
				.andThen(deleteRemoteImages())
				.andThen(postNewImages())
				.andThen(pullChanges())
				.andThen(fillInImageBytes())
				.doOnError(_errorCallback::onError);
	}


	/**
	 * Sends a delete for every local entry flagged deleted, then drops the row and its images
	 * locally. take(1) uses only the first emitted list, so the step completes after one snapshot
	 * even if the query stream stays open.
	 */
	private Completable deleteRemoteEntries()
	{
		return _db.trackerEntryDao().getAll()
				.take(1)
				.flatMapIterable(l -> l)
				.filter(t -> t.deleted)
				.flatMapSingle(t -> {
					Log.d(TAG, "#deleteRemoteEntries(): Deleting " + t.uid);
					return _api.deleteDailyTrackerEntry(t.uid)
							.doOnError(error -> {
								Log.e(TAG, "#deleteRemoteEntries(): Error deleting, removing locally anyway.");
								// Fire and forget: the removal is subscribed here and the sync
								// chain does not wait for it.
								_db.trackerEntryDao()
										.removeById(t.id)
										.andThen(_db.trackerEntryDao().removeImagesForTrackerEntity(t.id))
										.subscribe();
							})
							.doOnSuccess(response -> {
								Log.d(TAG, "#deleteRemoteEntries(): Success");
								_db.trackerEntryDao()
										.removeById(t.id)
										.andThen(_db.trackerEntryDao().removeImagesForTrackerEntity(t.id))
										.subscribe();
							});
				})
				.doOnSubscribe(disposable -> Log.d(TAG, "#deleteRemoteEntries() onSubscribe()"))
				.doOnComplete(() -> Log.d(TAG, "#deleteRemoteEntries() onComplete()"))
				.toList()
				.ignoreElement();
	}

	/**
	 * Posts every entry the DAO reports as local-only. flatMapCompletable lets the posts run
	 * concurrently, and the step completes once all of them finish.
	 */
	private Completable pushNewEntries()
	{
		return _db.trackerEntryDao().getLocalOnlyEntries()
				.flattenAsObservable(list -> list)
				.flatMapCompletable(this::doPost)
				.doOnSubscribe(disposable -> Log.d(TAG, "#pushNewEntries(): onSubscribe()"))
				.doOnComplete(() -> Log.d(TAG, "#pushNewEntries(): onComplete()"))
				.doOnError(throwable -> Log.e(TAG, "#pushNewEntries()", throwable));
	}

	/**
	 * Entries flagged deleted are filtered into an empty Maybe, so flatMapCompletable completes
	 * without a request. Otherwise the entry is converted to the API model and posted.
	 */
	private Completable doPost(final TrackerEntity trackerEntity)
	{
		return Single.just(trackerEntity)
				.filter(t -> !trackerEntity.deleted)
				.map(TrackerEntryConverter::toTrackerEntry)
				.map(t -> new APIDailyTrackerEntry.Builder(t).build())
				.flatMap(t -> _api.postDailyTrackerEntry(t).toMaybe())
				.flatMapCompletable(response -> {
					PostMyDailyTrackerErrorHandler.handle(response, trackerEntity, _db);
					// A response body carries the server uuid, which becomes the entity's uid and
					// clears needsPush. The entity is written back either way, with uid and
					// needsPush unchanged when the body is null.
					if (response.body() != null)
					{
						Log.d(TAG, "#doPush() success for " + response.body().uuid);
						trackerEntity.uid = response.body().uuid;
						trackerEntity.needsPush = false;
					}
					return _db.trackerEntryDao().updateTrackerEntity(trackerEntity);
				});
	}

	/**
	 * Puts every entry the DAO reports as dirty, concurrently, using doPut.
	 */
	private Completable pushDirtyEntries()
	{
		return _db.trackerEntryDao().getDirtyEntries()
				.flattenAsObservable(list -> list)
				.flatMapCompletable(this::doPut)
				.doOnSubscribe(disposable -> Log.d(TAG, "#pushDirtyEntries() onSubscribe()"))
				.doOnComplete(() -> Log.d(TAG, "#pushDirtyEntries() onComplete()"))
				.doOnError(e -> Log.e(TAG, "#pushDirtyEntries()", e));
	}

	/**
	 * Unlike doPost, this does not skip entries flagged deleted and never changes uid. It only
	 * clears needsPush when the response has a body, and it writes the entity back in both cases.
	 */
	private Completable doPut(final TrackerEntity trackerEntity)
	{
		return Single.just(trackerEntity)
				.map(TrackerEntryConverter::toTrackerEntry)
				.map(t -> new APIDailyTrackerEntry.Builder(t).build())
				.flatMap(_api::putDailyTrackerEntry)
				.flatMapCompletable(response -> {
					PostMyDailyTrackerErrorHandler.handle(response, trackerEntity, _db);
					if (response.body() != null)
					{
						Log.d(TAG, "#doPut() success for " + trackerEntity.uid);
						trackerEntity.needsPush = false;
					}
					return _db.trackerEntryDao().updateTrackerEntity(trackerEntity);
				});
	}

	/**
	 * Deletes on the server each image the DAO reports as deleted. The images are handled
	 * concurrently, and the step completes when all finish.
	 */
	private Completable deleteRemoteImages()
	{
		return _db.trackerEntryDao().getDeletedImages()
				.flattenAsObservable(list -> list)
				.flatMapCompletable(this::doDeleteRemoteImages)
				.doOnSubscribe(disposable -> Log.d(TAG, "#deleteRemoteImages() onSubscribe"))
				.doOnComplete(() -> Log.d(TAG, "#deleteRemoteImages() onSuccess"))
				.doOnError(e -> Log.e(TAG, "#deleteRemoteImages()", e));
	}

	private Completable doDeleteRemoteImages(final TrackerImageEntity image)
	{
		// The local image row is removed by its local id only after the remote delete succeeds. A
		// failed request fails this step and the update chain.
		return Single.just(image)
				.map(TrackerImageEntity::getUid)
				.flatMap(_api::deleteDailyTrackerPhoto)
				.flatMapCompletable(response -> {
					Log.d(TAG, "#doDeleteRemoteImages(): Removing image " + image.getId());
					return _db.imageDao().remove(image.getId());
				});
	}

	private Completable postNewImages()
	{
		return _db.trackerEntryDao().getNewImages()
				.flattenAsObservable(i -> i)
				.flatMapCompletable(this::doPostNewImage)
				.doOnSubscribe(disposable -> Log.d(TAG, "#postNewImages(): onSubscribe()"))
				.doOnComplete(() -> Log.d(TAG, "#postNewImages(): onComplete()"))
				.doOnError(e -> Log.e(TAG, "#postNewImages()", e));
	}

	/**
	 * Uploads one image under its parent entry's server uid, then stores the uid the server
	 * assigns to the image.
	 */
	private Completable doPostNewImage(final TrackerImageEntity trackerImage)
	{
		return Single.just(trackerImage)
				.map(PhotoConverter::toPhoto)
				.map(APIPhotoConverter::toAPIPhoto)
				.flatMapCompletable(apiPhoto -> {
					Log.d(TAG, "#doPostNewImage(): Posting new image: " + apiPhoto.name);
					// If the parent entry cannot be loaded, the orphaned image row is removed on
					// the io scheduler. The error still propagates because doOnError does not
					// consume it.
					return _db.trackerEntryDao()
							.getTrackerEntityById(trackerImage.getTrackerEntryId())
							.doOnError(throwable ->
									_db.imageDao()
											.remove(trackerImage.getId())
											.subscribeOn(Schedulers.io())
											.subscribe(() -> Log.d(TAG, "No matching tracker entry for image. deleting " + trackerImage.getId()),
													(Throwable t) -> Log.e(TAG, "#doPostNewImage()", t)
											)
							)
							.flatMapCompletable(trackerEntry -> {
								// The request holds exactly one photo, so ids[0] in the response
								// is the uid assigned to this image.
								final APIPostDailyTrackerPhotoRequest request = new APIPostDailyTrackerPhotoRequest(trackerEntry.uid, new APIPhoto[]{apiPhoto});
								return _api.postDailyTrackerPhoto(request)
										.doOnSuccess(response -> {
											try
											{
												APIPostDailyTrackerPhotoErrorHandler.handle(response, trackerImage, _db);
												final APIPostDailyTrackerPhotoResponse.Identifier id = response.body().ids[0];
												// The row is replaced by a copy carrying the server
												// uid, and blockingGet waits for that write inside
												// the callback.
												final TrackerImageEntity updated = new TrackerImageEntity.Builder(trackerImage).setUid(id.id).build();
												_db.imageDao().addOrReplace(updated).blockingGet();
											} catch (HttpRestApiException e)
											{
												_db.imageDao().remove(trackerImage.getId())
														.subscribe(() -> Log.d(TAG, "postDailyTrackerPhoto remove succesfull"),
																(Throwable t) -> Log.e(TAG, "#doPostNewImage()", t));
											}
										})
										.ignoreElement();
							});
				});
	}

	private Completable pullChanges()
	{
		// Fetches every remote entry and reconciles the local database inside doOnSuccess. Entry
		// inserts and updates block, so each remote entry is written before the next is checked.
		// Image writes and removals are subscribed without waiting.
		return _api.getAllMyDailyTrackers()
				.doOnSuccess(response -> {
					List<APIDailyTrackerEntry> results = response.body();
					// An error response says nothing about which entries exist remotely, so local
					// entries are left untouched. A successful response without a body is treated
					// as no remote entries, and the removal pass below removes every local entry
					// that has a uid.
					if (!response.isSuccessful())
					{
						return;
					}
					if (results == null)
					{
						results = new ArrayList<>();
					}
					for (final APIDailyTrackerEntry r : results)
					{
						Log.d(TAG, "#pullChanges(): Checking remote entry " + r.getUuid());
						Log.d(TAG, "#pullChanges(): remote updated at: " + r.getUpdatedAt());
						final TrackerEntity localEntity = getIfExistsLocally(r);
						if (localEntity == null)
						{ // doesn't exist locally - insert it
							Log.d(TAG, "#pullChanges(): New entry.");
							final TrackerEntry updated = APITrackerEntryConverter.toTrackerEntry(r);
							final TrackerEntity entity = TrackerEntryConverter.toTrackerEntity(updated);
							// The id of the entity returned by the insert is used as the owner of
							// the new photo metadata rows.
							int id = _db.trackerEntryDao().insertEntity(entity).blockingGet().id;
							insertImageMeta(id, r.getPhotos())
									.subscribe(() -> Log.d(TAG, "#pullChanges insertImageMeta subscribe"),
											t -> Log.e(TAG, "#pullChanges insertImageMeta", t));
						} else
						{ // It exists, so check if it is newer and if it is, update the local copy
							Log.d(TAG, "#pullChanges(): exists locally updated at: " + localEntity.lastUpdated);
							final LocalDateTime updatedDate = DateTimeConverter.toLocalDateTime(localEntity.lastUpdated);
							final LocalDateTime remoteUpdatedDate = DateTimeConverter.toLocalDateTime(r.getUpdatedAt());
							// Example: local lastUpdated 10:00 and remote 10:05 means the remote
							// copy overwrites the local one. Equal times, or a remote time before
							// the local one, keep the local copy untouched.
							if (remoteUpdatedDate.isAfter(updatedDate))
							{
								Log.d(TAG, "#pullChanges(): remote is after local");
								// setId keeps the existing local primary key, so the update
								// replaces that row instead of adding another.
								final TrackerEntry updated = APITrackerEntryConverter
										.toTrackerEntry(r)
										.newBuilder()
										.setId(localEntity.id)
										.build();
								_db.trackerEntryDao().updateTrackerEntity(TrackerEntryConverter.toTrackerEntity(updated)).blockingAwait();
								// sync local photos with the remote ones
								final Iterable<String> localPhotoUids = _db.trackerEntryDao()
										.getTrackerEntityWithPhotosEagerly(r.getUuid())
										.map(t -> t.images)
										.flattenAsObservable(images -> images)
										.map(TrackerImageEntity::getUid)
										.blockingIterable();
								final Iterable<APIPhoto> remotePhotos = Single.just(r.getPhotos())
										.flattenAsObservable(photoList -> photoList)
										.blockingIterable();
								// Example: remote photos a and b, local uids b and c. Photo a is
								// added, c is removed by the second loop, and b is left as is.
								final List<APIPhoto> toAdd = new ArrayList<>();
								for (final APIPhoto p : remotePhotos)
								{
									boolean exists = false;
									for (final String id : localPhotoUids)
									{
										if (p.id.equals(id))
										{
											exists = true;
										}
									}
									if (!exists)
									{
										toAdd.add(p);
									}
								}
								if (!toAdd.isEmpty())
								{	// add new photos
									insertImageMeta(localEntity.id, toAdd)
											.subscribe(() -> Log.d(TAG, "insertImageMeta complete"), t -> Log.e(TAG, "insertImageMeta", t));
								}
								for (final String uid : localPhotoUids)
								{
									boolean exists = false;
									for (APIPhoto apiPhoto : remotePhotos)
									{
										if (uid.equals(apiPhoto.id))
										{
											exists = true;
										}
									}
									if (!exists)
									{ // local photo is no longer on the remote entry, remove it
										_db.imageDao()
												.removeByUid(uid)
												.subscribe(() -> Log.d(TAG, "removeByUid complete"), t -> Log.e(TAG, "removeByUid", t));
									}
								}
							}
						}
					}
					// check if local entries missing from the API result
					removeLocalEntriesNotOnRemote(results)
							.subscribe(() -> Log.d(TAG, "#removeLocalEntriesNotOnRemote() onSuccess"),
									e -> Log.e(TAG, "#removeLocalImageNotOnRemote()", e));
				})
				.ignoreElement();
	}

	/**
	 * Looks up the local entity by the remote uuid, blocking. The caller treats null as not stored
	 * locally.
	 */
	private TrackerEntity getIfExistsLocally(final APIDailyTrackerEntry dailyTrackerEntry)
	{
		return _db.trackerEntryDao().getEntityByUid(dailyTrackerEntry.getUuid()).blockingGet();
	}

	/**
	 * Converts each API photo to an image entity owned by localEntityId and adds or replaces it.
	 * The returned Completable completes when every write finishes.
	 */
	private Completable insertImageMeta(final int localEntityId, final List<APIPhoto> apiPhotos)
	{
		return Single.just(apiPhotos)
				.flattenAsObservable(p -> p)
				.flatMapCompletable(p -> {
					final TrackerImageEntity imageEntity = PhotoConverter.toImageEntity(APIPhotoConverter.toPhoto(p), localEntityId);
					return _db.imageDao().addOrReplace(imageEntity).ignoreElement();
				});
	}

	/**
	 * Downloads the photo for each uid the DAO reports as lacking bytes. It Base64-decodes the
	 * body with default flags and stores the bytes for that uid. A null body leaves the row
	 * unchanged, and the write is not awaited by the chain.
	 */
	private Completable fillInImageBytes()
	{
		return _db.imageDao().getBytelessImages()
				.flattenAsObservable(l -> l)
				.flatMapCompletable(s -> _api.getDailyTrackerPhoto(s)
						.doOnSuccess(response -> {
							final APIDailyTrackerPhotoResponse body = response.body();
							if (body != null)
							{
								final byte[] data = Base64.decode(body.photo.body, Base64.DEFAULT);
								Log.d(TAG, "Setting bytes for : " + s);
								Log.d(TAG, "BYTES: " + data.length);
								_db.imageDao().setImageBytesForUid(data, s)
										.subscribe(() -> Log.d(TAG, "#fillInImageBytes(): onSuccess"),
												t -> Log.e(TAG, "#fillInImageBytes()", t));
							}
						})
						.ignoreElement()
				);
	}

	/**
	 * Removes local, non-deleted entries whose uid is absent from the remote list. Entries with a
	 * null uid are kept, since they have no server record to compare.
	 */
	private Completable removeLocalEntriesNotOnRemote(final List<APIDailyTrackerEntry> apiResults)
	{
		// remoteIds is re-run over apiResults for each contains check, so every local entry scans
		// the whole remote list.
		final Observable<String> remoteIds = Single.just(apiResults)
				.flattenAsObservable(list -> list)
				.map(APIDailyTrackerSummary::getUuid);
		// firstOrError takes only the first emitted list, and fails if the query ends without
		// emitting.
		return _db.trackerEntryDao().getAllNotDeleted()
				.firstOrError()
				.flattenAsObservable(list -> list)
				.doOnNext(e -> {
					if (e.uid != null && !remoteIds.contains(e.uid).blockingGet())
					{ // not on remote
						// Images are removed before the entry row. The removal is subscribed and
						// not awaited.
						_db.trackerEntryDao()
								.removeImagesForTrackerEntity(e.id)
								.andThen(_db.trackerEntryDao().removeById(e.id))
								.subscribe(() -> Log.d(TAG, "#removeLocalImageNotOnRemote() remove from db"),
										t -> Log.e(TAG, "#removeLocalImageNotOnRemote() remove from db", t));
					}
				})
				.ignoreElements();
	}
}
